/*
 * Sets up the product list for the short clip's product sheet. It uses a vertical RecyclerView
 * whose adapter takes every product list the view model publishes. Only rows whose callback
 * reports a first exposure change the view model's selected index.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.product

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.productlist.adapter.ProductTipAdapter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel
import databinding.ShortClipProductBinding

/**
 * The clip's product list in its sheet: the product view model's rows, each opening its product's
 * page; a row bound with the first-exposed flag becomes the list's selected one.
 */
internal class CalreDexViewerShortClipProductListViewController(
    binding: ShortClipProductBinding,
    fragment: Fragment,
    private val viewModel: ShortClipViewModel,
) {
    /**
     * The callback gets a pair of (isFirstExposed, position). Later bindings of the same row leave
     * the selection alone.
     */
    private val adapter = ProductTipAdapter { (isFirstExposed, position) ->
        if (isFirstExposed) viewModel.updateSelectedIndex(position)
    }

    init {
        binding.rcvProductList.layoutManager = LinearLayoutManager(fragment.requireContext())
        binding.rcvProductList.adapter = adapter
        // This observes with the view's lifecycle owner, so updates stop once the fragment's view
        // is destroyed. Each list the view model publishes replaces the adapter's list through
        // submitList.
        observeLiveData(viewModel.productItems, fragment.viewLifecycleOwner, adapter::submitList)
    }
}
