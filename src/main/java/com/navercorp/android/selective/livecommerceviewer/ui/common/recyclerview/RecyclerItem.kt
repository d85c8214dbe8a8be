/*
 * Base for list rows. Each item names its layout, which also serves as its view type, and builds
 * its binding from an inflated view. bind attaches click handlers first and then calls onBindItem
 * to fill the views.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import android.view.View
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener

abstract class RecyclerItem<T : ViewBinding>(
    @LayoutRes val viewType: Int,
    open val onClick: ((RecyclerItem<*>) -> Unit)? = null,
    open val onLongClick: ((RecyclerItem<*>) -> Boolean)? = null
) {
    /**
     * An item without a handler clears the listener, so a recycled view keeps no handler of an
     * earlier item.
     */
    fun bind(holder: ItemViewHolder, position: Int) {
        val view = holder.binding.root
        @Suppress("UNCHECKED_CAST")
        val binding = holder.binding as T
        onClick?.let { onClick -> view.setThrottledClickListener { onClick(this) } } ?: view.setOnClickListener(null)
        // The long-click handler's Boolean goes back to Android and tells it whether the press was
        // consumed.
        onLongClick?.let { onLongClick -> view.setOnLongClickListener { onLongClick(this) } } ?: view.setOnLongClickListener(null)
        onBindItem(holder, binding, position)
    }

    fun createBinding(view: View, viewType: Int): T {
        return inflateBinding(view, viewType)
    }

    abstract fun inflateBinding(view: View, viewType: Int): T
    abstract fun onBindItem(holder: ItemViewHolder, binding: T, position: Int)
}
