/*
 * Produces CreationExtras, using the given producer when present and the owner's default extras
 * otherwise.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OwnerCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerProducer: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    /**
     * The owner is resolved only when extrasProducer is null; an owner without default extras
     * falls back to CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: run {
        val owner = ownerProducer.value
        (if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else null)
            ?: CreationExtras.Empty
    }
}
