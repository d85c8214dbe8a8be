/*
 * Picks the ViewModelProvider.Factory: the lazy owner's default factory when the owner implements
 * HasDefaultViewModelProviderFactory, otherwise the fragment's own default factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryLookup(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        val factoryPromise = owner.value.let { nonNullOwner ->
            (nonNullOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        }

        // The owner is always resolved first; the fragment fallback means every owner type still
        // gets a non-null factory.
        return factoryPromise ?: fragment.defaultViewModelProviderFactory
    }
}
