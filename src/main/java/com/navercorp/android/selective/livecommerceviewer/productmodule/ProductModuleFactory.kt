/*
 * Gives callers one entry point for building a product-detail host. createModule passes the parent
 * view, the request info and the four optional callbacks unchanged to a
 * CalreDexViewerShortFormProductModule. It returns that module typed as ProductDetailFragmentHost,
 * so callers don't depend on the concrete class. Callbacks left null stay null.
 */
package com.navercorp.android.selective.livecommerceviewer.productmodule

import android.view.ViewGroup
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragmentHost

object ProductModuleFactory {
    fun createModule(
        parentView: ViewGroup?,
        viewerRequestInfo: CalreDexViewerRequestInfo,
        onLink: ((extra: String) -> Unit)? = null,
        onTrack: ((eventType: String) -> Unit)? = null,
        onAction: ((eventType: String) -> Unit)? = null,
        onClose: (() -> Unit)? = null,
    ): ProductDetailFragmentHost {
        return CalreDexViewerShortFormProductModule(
            parentView,
            viewerRequestInfo,
            onLink,
            onTrack,
            onAction,
            onClose
        )
    }
}
