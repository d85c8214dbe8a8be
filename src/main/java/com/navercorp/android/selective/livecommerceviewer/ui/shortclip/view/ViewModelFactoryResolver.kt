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
class ViewModelFactoryResolver(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * The owner resolves lazily on first use. If it offers no default factory, or that factory is
     * null, the fragment's default factory is used instead.
     */
    override operator fun invoke(): ViewModelProvider.Factory {
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
