/*
 * Shows a header row followed by option rows in a RecyclerView. updateItems rebuilds the list with
 * the header at index 0, and getItemViewType maps that index to the header type.
 * onCreateViewHolder then picks the factory by that ordinal. Clicks go through onItemClicked,
 * which skips the header.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener

internal class OptionListAdapter(private val onItemClick: (CalreDexViewerOptionItem) -> Unit) :
    RecyclerView.Adapter<BaseOptionViewHolder>() {
    private val items: MutableList<CalreDexViewerOptionItem> = mutableListOf()

    override fun onBindViewHolder(holder: BaseOptionViewHolder, position: Int) {
        holder.bind(holder, position, items)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseOptionViewHolder {
        // viewType is an OptionViewType ordinal produced by getItemViewType, so indexing values()
        // returns the same enum entry.
        return OptionViewType.values()[viewType].factory(parent).apply {
            itemView.setClickListener {
                // The position is read when the click happens. If it is NO_POSITION (-1),
                // getOrNull returns null and nothing is called.
                onItemClicked(adapterPosition)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(
        optionHeader: String,
        items: List<CalreDexViewerOptionItem>,
    ) {
        this.items.clear()
        // The header becomes a list item, so two options give an item count of three.
        this.items.add(0, CalreDexViewerOptionItem(optionHeader))
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    private fun onItemClicked(position: Int) {
        // Position 0 is the header row
        if (position == 0) return
        items.getOrNull(position)?.let(onItemClick)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (position == 0) OptionViewType.TYPE_HEADER.ordinal else OptionViewType.TYPE_ITEM.ordinal
}
