package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the owner's default view model factory, falling back to the fragment's one.
 *
 * @property fragment a fragment
 * @property owner a lazy owner
 */
class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * Reading owner.value here, not in the constructor, defers resolving the owner until a factory
     * is first needed. An owner without a default factory, or one returning null, falls back to
     * the fragment's factory.
     */
    override operator fun invoke(): ViewModelProvider.Factory {
        val factory = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
        return factory
    }
}
