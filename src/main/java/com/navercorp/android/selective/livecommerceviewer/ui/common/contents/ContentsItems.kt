/*
 * Defines the RecyclerItem rows of the contents lists. Each row type has a companion that provides
 * a DiffUtil callback comparing rows by plain equality. HeaderItem binds its title into the
 * platform's one-line list layout. Every other row extends ContentsRecyclerItem, which binds a
 * ContentsItem's image, badge, viewer count and title into the recommend item layout. The
 * subclasses add no binding of their own, but their class is part of equality, and ProductItem
 * also exposes product identifiers.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.viewbinding.ViewBinding
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.ContentsItem
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadRounded
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.RecommendPopupItemBinding

/** The rows of the contents layer's lists: its section titles and its items. */
open class ContentsItemFactory {
    /** Rows are the same when they show the same thing. */
    fun factory(): DiffUtil.ItemCallback<RecyclerItem<*>> = object : DiffUtil.ItemCallback<RecyclerItem<*>>() {
        // Identity and contents both use full equality, so a row whose data changed counts as a
        // removed row plus a new one, not as an update in place.
        override fun areItemsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean = oldItem == newItem
    }
}

/** A section's title. */
data class HeaderItem(val title: String?) : RecyclerItem<ViewBinding>(android.R.layout.simple_list_item_1) {
    /**
     * The companion gives each row type its own factory(), so callers can write
     * HeaderItem.factory().
     */
    companion object : ContentsItemFactory()

    /**
     * ViewBinding has a single method, so this lambda returns the inflated view as the root. The
     * root of simple_list_item_1 is a TextView, and onBindItem's cast relies on that.
     */
    override fun inflateBinding(view: View, viewType: Int): ViewBinding = ViewBinding { view }

    override fun onBindItem(holder: ItemViewHolder, binding: ViewBinding, position: Int) {
        (binding.root as TextView).text = title
    }
}

/** An item of a section: its thumbnail, its badge and viewer count, and its title. */
abstract class ContentsRecyclerItem(
    private val item: ContentsItem,
    onClick: ((RecyclerItem<*>) -> Unit)?
) : RecyclerItem<RecommendPopupItemBinding>(R.layout.shopping_live_viewer_recommend_popup_item, onClick) {
    /**
     * These getters read through to the wrapped item on every access.
     */
    val id: Long? get() = item.id
    val title: String? get() = item.title
    val linkUrl: String? get() = item.linkUrl

    override fun inflateBinding(view: View, viewType: Int): RecommendPopupItemBinding = RecommendPopupItemBinding.bind(view)

    override fun onBindItem(holder: ItemViewHolder, binding: RecommendPopupItemBinding, position: Int) = with(binding) {
        ivThumb.loadRounded(url = item.imageUrl, radiusDp = 8)
        // The viewer type comes from the link URL, and the same value drives both the viewer-count
        // and badge updates.
        val viewerType = item.linkUrl.getViewerType()
        badge.updateViewerCount(item.viewerCount, viewerType)
        badge.updateBadge(viewerType, item.badgeStatus)
        textView.text = item.title
    }

    /**
     * The class check keeps rows of different types apart even with equal items; for example, a
     * LiveItem and a ShortClipItem over the same ContentsItem are not equal. onClick is not
     * compared.
     */
    override fun equals(other: Any?): Boolean = other is ContentsRecyclerItem && other.javaClass == javaClass && other.item == item

    /**
     * Consistent with equals, because equal rows always hold equal items.
     */
    override fun hashCode(): Int = item.hashCode()
}

class LiveItem(item: ContentsItem, onClick: ((RecyclerItem<*>) -> Unit)?) : ContentsRecyclerItem(item, onClick) {
    companion object : ContentsItemFactory()
}

/**
 * Keeps its own reference to the same item because the base class's field is private.
 */
class ProductItem(private val item: ContentsItem, onClick: ((RecyclerItem<*>) -> Unit)?) : ContentsRecyclerItem(item, onClick) {
    val productId: String? get() = item.productId
    val contentsId: String? get() = item.contentsId

    companion object : ContentsItemFactory()
}

class ShortClipItem(item: ContentsItem, onClick: ((RecyclerItem<*>) -> Unit)?) : ContentsRecyclerItem(item, onClick) {
    companion object : ContentsItemFactory()
}

class ExhibitionItem(item: ContentsItem, onClick: ((RecyclerItem<*>) -> Unit)?) : ContentsRecyclerItem(item, onClick) {
    companion object : ContentsItemFactory()
}
