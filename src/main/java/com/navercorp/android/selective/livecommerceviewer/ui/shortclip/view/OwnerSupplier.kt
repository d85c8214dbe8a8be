package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the owner supplied by the given producer.
 *
 * @property producer an owner producer
 */
class OwnerSupplier(private val producer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    /**
     * Calls the producer on every invoke without caching, so each call may yield a different
     * owner.
     */
    override operator fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
