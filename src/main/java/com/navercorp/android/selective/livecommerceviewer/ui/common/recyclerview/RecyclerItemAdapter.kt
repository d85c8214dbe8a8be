/*
 * ListAdapter for RecyclerItem rows. Each row's layout id is its view type, and a holder is built
 * by the first current item of that type. Binding is handed to the row at that position.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

open class RecyclerItemAdapter(
    diffCallback: DiffUtil.ItemCallback<RecyclerItem<*>>
) : ListAdapter<RecyclerItem<*>, ItemViewHolder>(diffCallback) {
    final override fun getItemViewType(position: Int): Int =
        getItem(position)?.viewType ?: super.getItemViewType(position)

    @CallSuper
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position)?.bind(holder, position)
    }

    @CallSuper
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // first throws NoSuchElementException if no current item has this view type. Every row
        // that shares a layout must create the same binding type, because the holder is reused
        // across them.
        return currentList
            .first { item -> item.viewType == viewType }
            .let { item ->
                val view = LayoutInflater.from(parent.context).inflate(item.viewType, parent, false)
                val binding = item.createBinding(view, viewType)
                ItemViewHolder(binding)
            }
    }
}
