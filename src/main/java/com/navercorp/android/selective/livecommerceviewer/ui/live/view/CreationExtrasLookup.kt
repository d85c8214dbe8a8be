/*
 * Supplies the CreationExtras for a ViewModel request: a caller-given supplier wins, else the lazy
 * owner's default extras, else empty extras.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLookup(
    private val supplier: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // promise can be null only when no supplier was passed, because the supplier's return type
        // is non-null.
        val promise = supplier?.invoke()
        if (promise != null) {
            return promise
        }

        // Reading owner.value forces the lazy owner; an owner without
        // HasDefaultViewModelProviderFactory yields CreationExtras.Empty.
        return owner.value.let { nonNullOwner ->
            (nonNullOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        } ?: CreationExtras.Empty
    }
}
