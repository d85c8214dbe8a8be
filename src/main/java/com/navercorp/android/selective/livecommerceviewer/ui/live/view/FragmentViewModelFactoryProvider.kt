/*
 * Chooses a ViewModelProvider.Factory, preferring the owner's default factory and falling back to
 * the current fragment's default factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FragmentViewModelFactoryProvider(private val currentFragment: Fragment, private val ownerProducer: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer.value
        val provider = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else null
        // An owner that does not implement HasDefaultViewModelProviderFactory gives null here, so
        // the fragment's factory is used; reading ownerProducer.value above may trigger the Lazy
        // initializer on the first call.
        return provider ?: currentFragment.defaultViewModelProviderFactory
    }
}
