/*
 * What a screen supplies so modal web view fragments can be added: its `FragmentManager` and the
 * id of the container view.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import androidx.fragment.app.FragmentManager

/**
 * 모달 WebView를 띄우는 화면이 건네는 것: 프래그먼트를 다룰 FragmentManager와 모달이 놓일 컨테이너 ID.
 */
internal interface PurchaseTypeListener {
    fun provideFragmentManager(): FragmentManager

    fun provideContainerId(): Int
}
