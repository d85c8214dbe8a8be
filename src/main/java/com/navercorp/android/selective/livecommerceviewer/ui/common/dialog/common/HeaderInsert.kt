package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

/**
 * 다이얼로그 상단 요소를 구성하는 컴포넌트.
 */
interface HeaderInsert : DialogInsert
