/*
 * Returns the ViewModelStore of a lazily resolved owner, so the owner is created only on first
 * use.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(private val ownerProducer: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * Reading ownerProducer.value runs the Lazy initializer on the first call.
     */
    override fun invoke(): ViewModelStore = ownerProducer.value.viewModelStore
}
