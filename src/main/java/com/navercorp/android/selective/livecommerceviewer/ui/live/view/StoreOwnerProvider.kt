/*
 * Returns the ViewModelStore of a lazily resolved owner; the first invoke forces the owner, and
 * each call re-reads its viewModelStore.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = owner.value.let { nonNullOwner ->
        nonNullOwner.viewModelStore
    }
}
