/*
 * Wraps a function producing a ViewModelStoreOwner; each invoke calls it anew, so nothing is
 * cached here.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.ViewModelStoreOwner

class OwnerCastLookup(
    private val supplier: () -> ViewModelStoreOwner
) : Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner {
        return supplier()
    }
}
