/*
 * Shows a product list inside a modal fragment and opens a product detail page from it, all driven
 * by LiveData from the view model. The constructor sets up the RecyclerView and then subscribes to
 * two streams: the product item list, which is logged and submitted to the adapter, and the
 * external URL values, which are used as product keys for the detail page. The detail page is
 * added to the nearest ModalWebViewFragment ancestor, not to this fragment. Because the observers
 * use the fragment's view lifecycle owner, create this controller only after the fragment's view
 * exists.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product.ProductModalFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductBannerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.LiveViewerViewModel
import logging.DebugLogger
import logging.Logger
import resources.R
import databinding.ShoppingLiveViewerLiveProductModalBinding

/**
 * Does all its setup in init, so a new instance is fully wired as soon as it is built.
 */
internal class CalreDexViewerZaltaNiaModalViewController(
    private val binding: ShoppingLiveViewerLiveProductModalBinding,
    private val fragment: ProductModalFragment,
    private val zaltaNiaViewModel: LiveViewerViewModel
) {
    companion object {
        private val TAG = CalreDexViewerZaltaNiaModalViewController::class.java.simpleName
    }

    /**
     * Created on first access, which happens in initViews when it is attached to the list.
     */
    private val adapter: RecyclerItemAdapter by lazy {
        RecyclerItemAdapter(ProductViewHolder.create())
    }

    /**
     * Read on each access; Fragment throws if this is read before the view is created or after it
     * is destroyed.
     */
    private val viewLifecycleOwner get() = fragment.viewLifecycleOwner

    init {
        initViews()
        initObservers()
    }

    /**
     * Both observers stop delivering values once the fragment's view is destroyed.
     */
    private fun initObservers() = zaltaNiaViewModel.run {
        observeLiveData(productListItems, viewLifecycleOwner) {
            updateProductItemList(it)
        }
        // Each emitted externalUrl value is passed on as a product key, not as a URL.
        observeLiveData(externalUrl, viewLifecycleOwner) {
            startProductDetailFragment(productKey = it)
        }
    }

    private fun initViews() = binding.apply {
        productList.apply {
            adapter = this@CalreDexViewerZaltaNiaModalViewController.adapter

            val context = binding.root.context
            layoutManager = object : LinearLayoutManager(context) {
                // Returning false tells RecyclerView that no scroll was done, so focus or
                // rectangle requests from children never scroll the list.
                override fun requestChildRectangleOnScreen(
                    parent: RecyclerView,
                    child: View,
                    rect: Rect,
                    immediate: Boolean,
                    focusedChildVisible: Boolean
                ): Boolean {
                    return false
                }
            }

            // With no animator, items replaced through submitList change at once, with no fade or
            // move animation.
            itemAnimator = null

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@CalreDexViewerZaltaNiaModalViewController.updateScrollDivider(recyclerView)
                }
            })
            // Layout changes, such as a new list or a resize, move the offset without a scroll
            // event, so the divider is checked here too.
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                this@CalreDexViewerZaltaNiaModalViewController.updateScrollDivider(this@apply)
            }
        }
    }

    private fun updateScrollDivider(view: RecyclerView) {
        // The divider shows only while the list is scrolled away from the top: an offset of 0
        // hides it, and any other offset (for example 12) shows it.
        binding.ivScrollDivider.setVisible(if (view.computeVerticalScrollOffset() == 0) false else true)
    }

    private fun startProductDetailFragment(productKey: String?) {
        val modalParentFragment: ModalWebViewFragment? = fragment.findParentFragment()

        // With no ModalWebViewFragment ancestor there is no container to add to, so the call does
        // nothing.
        if (modalParentFragment == null) {
            return
        }

        if (productKey.isNullOrEmpty()) {
            Logger.error(
                TAG,
                "$TAG > startProductDetailFragment > productKey is NullOrEmpty",
                NullPointerException()
            )
            return
        }

        Logger.info(
            TAG,
            "$TAG > startProductDetailFragment > productKey is > $productKey"
        )

        // The fragment goes onto the back stack, so Back removes the detail page and returns to
        // the list underneath.
        modalParentFragment.childFragmentManager.addFragment(
            fragment = ProductDetailFragment.create(
                parentFragment = modalParentFragment,
                productKey = productKey,
                requestInfo = zaltaNiaViewModel.requestInfo,
                setOnClickProductListener = { zaltaNiaViewModel.onClickProductAndOpen(it) }
            ),
            R.id.productDetailContainer,
            addToBackStack = true,
        )
    }

    private fun updateProductItemList(recyclerItemList: List<RecyclerItem<*>>) {
        // Built only for the debug log below; the adapter receives recyclerItemList unchanged.
        val productKeyList = mutableListOf<String?>()
        recyclerItemList.forEach { item ->
            when (item) {
                is ProductViewHolder -> {
                    productKeyList.add(item.productInfo?.productItemDisplayRef?.productKey)
                }

                is ExternalProductBannerItem -> {
                    productKeyList.add(item.productInfo?.productItemDisplayRef?.productKey)
                }

                is ExternalProductItem -> {
                    productKeyList.add(item.productInfo?.productItemDisplayRef?.productKey)
                }

                else -> {
                    // Items of any other type appear in the log as the text "null".
                    productKeyList.add("null")
                }
            }
        }
        DebugLogger.log(TAG, "$TAG > initObservers > productKeyList=$productKeyList")
        // postEvent is sent before the empty list is submitted.
        if (recyclerItemList.isEmpty()) {
            zaltaNiaViewModel.postEvent()
        }

        adapter.submitList(recyclerItemList)
    }
}
