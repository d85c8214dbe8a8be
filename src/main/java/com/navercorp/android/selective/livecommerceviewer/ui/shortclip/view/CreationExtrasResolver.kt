package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies creation extras from the given producer, else the owner's default ones, else empty extras.
 *
 * @property extrasProducer a nullable extras producer
 * @property owner a lazy owner
 */
class CreationExtrasResolver(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The order of checks sets priority. A given producer wins, even over the owner's defaults. An
     * owner without defaults yields CreationExtras.Empty rather than null.
     */
    override operator fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
