/*
 * Forwards to the given owner producer and caches nothing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    /**
     * Each invoke calls ownerProducer again.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
