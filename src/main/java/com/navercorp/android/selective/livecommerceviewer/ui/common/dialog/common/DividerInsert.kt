package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

/**
 * 다이얼로그 구성 중 섹션을 구분하는 컴포넌트.
 */
interface DividerInsert : DialogInsert
