/*
 * Turns the list of modal pager tabs into ViewPager2 pages and their titles. The pager asks for
 * the count and for a fresh fragment at each position. The tab strip asks for each title by the
 * same position, so pages and titles both follow the one items list.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.coupon.CouponModalFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product.ProductModalFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewHost

/**
 * The modal pager's pages, one per tab of [items]: the product tab ([ProductModalFragment]) and the
 * coupon tab ([CouponModalFragment]). Each page finds the viewer's page (its request, as
 * [viewerRequestInfo], and its view models) and the modal that holds the pager ([modalWebViewHost])
 * through its parents.
 */
internal class ModalPagerAdapter(
    private val fragment: Fragment,
    viewerRequestInfo: CalreDexViewerRequestInfo,
    private val items: List<CalreDexViewerModalPagerTab>,
    modalWebViewHost: ModalWebViewHost?,
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = items.size

    /**
     * Each call makes a new fragment with no arguments, because the page reaches its data through
     * its parents. The order of items alone decides which page sits at which position.
     */
    override fun createFragment(position: Int): Fragment = when (items[position]) {
        CalreDexViewerModalPagerTab.PRODUCT -> ProductModalFragment()
        CalreDexViewerModalPagerTab.COUPON -> CouponModalFragment()
    }

    /** The tab's title. */
    fun titleFor(position: Int): String? = when (items.getOrNull(position)) {
        CalreDexViewerModalPagerTab.PRODUCT -> fragment.getString(R.string.modal_pager_tab_product)
        CalreDexViewerModalPagerTab.COUPON -> fragment.getString(R.string.coupon_button_default)
        // A position outside items, such as 2 when there are two tabs, gives no title instead of
        // throwing.
        null -> null
    }
}
