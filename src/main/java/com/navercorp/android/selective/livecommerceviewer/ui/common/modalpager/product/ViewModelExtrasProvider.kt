/*
 * Supplies ViewModel creation extras, preferring the given producer, then the owner's default
 * extras when it offers a default factory, else CreationExtras.Empty.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>,
) : (() -> CreationExtras) {

    override fun invoke(): CreationExtras {
        // Reading owner.value only on this fallback creates the lazy owner no earlier than needed.
        return extrasProducer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }

}
