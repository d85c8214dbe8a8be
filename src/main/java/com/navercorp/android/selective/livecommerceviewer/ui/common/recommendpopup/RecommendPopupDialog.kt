/*
 * Builds the recommend popup's views in code and fills them from the parent page's
 * RecommendPopupViewModel. LiveData drives the description, the list, the "more" link, the close
 * behaviour, dismissal and switching to a recommended live. bind() shows the dialog in the page's
 * child fragment manager whenever items arrive, which is why the dialog can resolve its view model
 * from requireParentFragment().
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider

/**
 * The recommend popup of a page being left ([RecommendPopupViewModel.requestRecommendPopup]): its
 * description, the broadcasts or clips it recommends (a tap opens that one in the viewer) and its
 * "more" link. The page's view model closes it.
 */
class RecommendPopupDialog : DialogFragment() {

    /**
     * Resolves a new provider on each access, but it always returns the parent page's single
     * instance, the same one bind() observes. The dialog therefore needs a parent fragment.
     */
    private val viewModel: RecommendPopupViewModel
        get() = ViewModelProvider(requireParentFragment())[RecommendPopupViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The adapter diffs with the recommend item callback, so a new list updates rows in place.
        val adapter = RecyclerItemAdapter(CalreDexViewerRecommendPopupItem.DIFF_CALLBACK)
        val description = TextView(context).apply { setTextColor(Color.WHITE) }
        val more = TextView(context).apply {
            setText(R.string.recommend_popup_more)
            setTextColor(Color.WHITE)
        }
        val close = TextView(context).apply {
            setText(R.string.closeLabel)
            setTextColor(Color.WHITE)
            setOnClickListener { dismissAllowingStateLoss() }
        }
        // Observed with the dialog itself as the lifecycle owner, so updates stop when it is
        // destroyed.
        viewModel.description.observe(this) { description.text = it }
        viewModel.recommendItems.observe(this) { adapter.submitList(it) }
        // "More" does nothing until a link arrives, and each new link replaces the earlier click
        // handler.
        viewModel.linkUrl.observe(this) { url ->
            more.setOnClickListener { CommonWebViewProvider().open(context, ChannelOpenRequest(url)) }
        }
        // The popup took the viewer's close over (its close signal): its Close ends the viewer.
        viewModel.closeSignal.observe(this) { close.setOnClickListener { dismissAllowingStateLoss(); activity?.finish() } }
        // The page's view model can close the popup at any time through this event.
        viewModel.dismissEvent.observe(this) { dismissAllowingStateLoss() }
        // A chosen recommendation dismisses the popup first, then switches the live if the host
        // activity is a CalreDexViewerRoot. With any other host the popup is only dismissed.
        viewModel.externalRequestState.observe(this) { requestInfo ->
            dismissAllowingStateLoss()
            (activity as? CalreDexViewerRoot)?.changeLive(requestInfo)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.BLACK)
            // Padding is in raw pixels, not dp.
            setPadding(24, 24, 24, 24)
            addView(description)
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
            })
            addView(more)
            addView(close)
        }
    }

    companion object {
        const val TAG = "RecommendPopupDialog"

        /** Shows the popup over [page] each time its recommend popup view model gets items. */
        fun bind(page: Fragment) {
            // Observes on the page's view lifecycle, so bind must be called once the page's view
            // exists.
            ViewModelProvider(page)[RecommendPopupViewModel::class.java].recommendItems.observe(page.viewLifecycleOwner) {
                // The tag check keeps repeated item updates from stacking a second popup on the
                // first.
                if (page.childFragmentManager.findFragmentByTag(TAG) == null) {
                    RecommendPopupDialog().show(page.childFragmentManager, TAG)
                }
            }
        }
    }
}
