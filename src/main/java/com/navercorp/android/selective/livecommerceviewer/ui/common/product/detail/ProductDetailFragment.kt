/*
 * Hosts the option sheet for one product of one broadcast. create() places the product key and
 * request info in the arguments, which the view-model factory reads. The view, once created, gets
 * a CalreDexViewerProductDetailViewController that drives it from ProductDetailViewModel and calls
 * back through ProductDetailFragmentHost. Those host calls either send the viewer to login, remove
 * this fragment and report closing, or pass an order page URL to the listener given at creation.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import databinding.ProductDetailBinding

/**
 * The product option sheet of a product on a broadcast: its options, quantities and delivery
 * ([CalreDexViewerProductDetailViewController] over [ProductDetailViewModel]), and its cart,
 * purchase and gift orders. The page an order goes on to is handed to the listener given to
 * [create]; a viewer that isn't logged in is sent to the login.
 */
class ProductDetailFragment : Fragment(), ProductDetailFragmentHost {

    /**
     * Both callbacks live only in fields, not in the arguments. A fragment recreated by the system
     * has them null, and calls through them do nothing.
     */
    private var onClickProductListener: ((String) -> Unit)? = null
    private var onClosed: (() -> Unit)? = null
    /**
     * Exists only between onViewCreated and onDestroyView.
     */
    private var controller: CalreDexViewerProductDetailViewController? = null

    /**
     * The factory runs when the view model is first accessed, so the arguments must already be
     * set.
     */
    internal val viewModel: ProductDetailViewModel by viewModels {
        val arguments = requireArguments()
        // The request info must be present or the `!!` throws; create() always puts it in.
        @Suppress("DEPRECATION")
        val requestInfo = arguments.getParcelable<CalreDexViewerRequestInfo>(ViewerConstants.LIVE_VIEWER_REQUEST_INFO)!!
        // A missing product key becomes an empty string.
        val productKey = arguments.getString(PRODUCT_KEY).orEmpty()
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ProductDetailViewModel(requestInfo, productKey) as T
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProductDetailBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built on the view lifecycle owner, so its observers stop with the view rather than with
        // the fragment.
        controller = CalreDexViewerProductDetailViewController(ProductDetailBinding.bind(view), viewLifecycleOwner, viewModel, this)
    }

    override fun onDestroyView() {
        // Dropped with the view so no destroyed binding is held between views.
        controller = null
        super.onDestroyView()
    }

    override fun finishOption() {
        // Starts the login and then closes the sheet, since the sheet can't continue without a
        // login.
        ShoppingLiveViewerSdkConfigsManager.login(this, requestLoginType = -1)
        closeOptions()
    }

    override fun closeOptions() {
        // An already removed fragment returns early, so onClosed is never called twice.
        if (!isAdded) return
        // Allowing state loss lets the sheet close even after the host has saved its state.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onClosed?.invoke()
    }

    override fun showWebModal(url: String) {
        onClickProductListener?.invoke(url)
    }

    companion object {
        private const val PRODUCT_KEY = "productKey"

        /**
         * The sheet of [productKey] on the broadcast of [requestInfo], shown in [parentFragment]'s
         * modal; an order's page goes to [setOnClickProductListener], its closing to [onClose].
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(
            parentFragment: Fragment,
            productKey: String,
            requestInfo: CalreDexViewerRequestInfo,
            setOnClickProductListener: (String) -> Unit,
            onClose: (() -> Unit)? = null
        ): ProductDetailFragment = ProductDetailFragment().apply {
            // These two keys are exactly what the view-model factory reads back.
            arguments = bundleOf(PRODUCT_KEY to productKey, ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
            onClickProductListener = setOnClickProductListener
            onClosed = onClose
        }
    }
}
