/*
 * Supplies ViewModelProvider with a ModalWebViewModel bound to one ModalDisplayInfo; create
 * ignores modelClass, so this factory must only be used to request ModalWebViewModel.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ModalDisplayInfo

internal class ModalWebViewModelFactory(private val modalDisplayInfo: ModalDisplayInfo) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ModalWebViewModel(modalDisplayInfo) as T
    }
}
