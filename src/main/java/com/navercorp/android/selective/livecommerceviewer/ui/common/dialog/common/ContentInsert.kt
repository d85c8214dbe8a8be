package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

/**
 * 본문 영역을 구성하는 컴포넌트.
 */
interface ContentInsert : DialogInsert
