/*
 * Shows the product tab. It inflates the product list binding and stacks an empty container over
 * it for option sheets. Once it finds its enclosing viewer page, it wires the list by broadcast
 * kind. A live hands the binding to a controller. A replay binds its own adapter to the replay
 * product view model and opens an option sheet each time optionAddProductKey emits.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.productlist.adapter.ProductTipAdapter
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragment
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.CalreDexViewerZaltaNiaModalViewController
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.LiveViewerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import databinding.ShoppingLiveViewerLiveProductModalBinding

/**
 * The product tab of the modal pager: the broadcast's products. A live's list is
 * [CalreDexViewerZaltaNiaModalViewController]'s over the live's [LiveViewerViewModel]. A replay's list
 * ([ProductTipAdapter] over its [CalreDexViewerReplayProductViewModel]) tells the view model the
 * row of the first product exposed at the replay's moment (its product tip), and a product's option
 * button opens the product's option sheet over the list (`productDetailContainer`).
 */
internal class ProductModalFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView and null outside that span, so view work
     * goes through safe calls.
     */
    var binding: ShoppingLiveViewerLiveProductModalBinding? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ShoppingLiveViewerLiveProductModalBinding.inflate(inflater, container, false)
        this.binding = binding
        return FrameLayout(inflater.context).apply {
            addView(binding.root)
            // Added after the list, so a sheet placed in this container draws above it.
            addView(FrameLayout(inflater.context).apply { id = R.id.productDetailContainer })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val page = findParentFragment<CalreDexViewerBaseFragment>() ?: return
        // With no request info there is nothing to show, so neither the live list nor the replay
        // list is set up.
        val requestInfo = page.viewerRequestInfo ?: return
        // A live's products: its product list (a row opens the product's page or option sheet).
        if (requestInfo.isLive) binding?.let { CalreDexViewerZaltaNiaModalViewController(it, this, ViewModelProvider(page)[LiveViewerViewModel::class.java]) }
        // Only replays are handled past this point; a live request that is not a replay stops
        // after its controller.
        if (!requestInfo.isReplay) return
        val viewModel = ViewModelProvider(page)[CalreDexViewerReplayProductViewModel::class.java]
        // The adapter reports each product tip as a flag and a row index, and both go to the view
        // model unchanged.
        val adapter = ProductTipAdapter { (isFirstExposed, index) -> viewModel.showProductTipIfNeeded(isFirstExposed, index) }
        binding?.productList?.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.productItems.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.optionAddProductKey.observe(viewLifecycleOwner) { productKey ->
            val sheet = ProductDetailFragment.create(this, productKey, requestInfo, viewModel::openProductDetail)
            // Each emission adds another sheet to the back stack, so two emissions stack two
            // sheets and back removes the top one first.
            childFragmentManager.beginTransaction().add(R.id.productDetailContainer, sheet).addToBackStack(null).commit()
        }
    }

    override fun onDestroyView() {
        // Dropping the binding lets the destroyed view be collected while the fragment itself
        // lives on.
        binding = null
        super.onDestroyView()
    }
}
