/*
 * Returns the owner's ViewModel for the instance's class, seeding the store with the given
 * instance. The factory runs only when no ViewModel of that class is stored yet, so an existing
 * one wins.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal object ViewModelUtils {
    fun <T : ViewModel> provideViewModel(owner: ViewModelStoreOwner, viewModel: T): T {
        return ViewModelProvider(owner, SingleInstanceFactory(viewModel)).get(viewModel::class.java)
    }

    private class SingleInstanceFactory<T : ViewModel>(private val viewModel: T) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return viewModel as T
        }
    }
}
