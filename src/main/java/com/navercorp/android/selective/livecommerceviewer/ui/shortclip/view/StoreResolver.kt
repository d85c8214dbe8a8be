package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the view model store of the owner.
 *
 * @property owner a lazy owner
 */
class StoreResolver(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * Touching owner.value resolves the lazy owner on the first call. Later calls reuse that same
     * owner and read its store.
     */
    override operator fun invoke(): ViewModelStore {
        val store = owner.value.viewModelStore
        return store
    }
}
