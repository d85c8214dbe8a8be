/*
 * Supplies CreationExtras for ViewModel creation, using a caller-given producer first and the
 * owner's defaults otherwise.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerProducer: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    /**
     * The run block executes only when extrasProducer is null, so the lazy owner is resolved only
     * then; an owner without HasDefaultViewModelProviderFactory, or with null defaults, yields
     * CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: run {
        val owner = ownerProducer.value
        (if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else null)
            ?: CreationExtras.Empty
    }
}
