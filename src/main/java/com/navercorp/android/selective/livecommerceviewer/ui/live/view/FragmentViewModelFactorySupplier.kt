/*
 * Picks a ViewModelProvider.Factory, preferring the lazily resolved owner's default factory over
 * the current fragment's default factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FragmentViewModelFactorySupplier(private val currentFragment: Fragment, private val ownerProducer: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer.value
        val provider = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else null
        // The fragment's factory is used only when the owner does not implement
        // HasDefaultViewModelProviderFactory or its factory is null.
        return provider ?: currentFragment.defaultViewModelProviderFactory
    }
}
