/*
 * Extensions that tune a RecyclerView's change animations and decorations and detect when
 * scrolling nears the end of the list. onScrollToEnd registers a listener that runs on every
 * scroll. It reads the last visible position from the layout manager and compares it with the
 * adapter's item count to decide whether to call the action.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.max

fun RecyclerView.disableItemChangeAnimations() {
    itemAnimator = object : DefaultItemAnimator() {
        // Returning true reuses the same ViewHolder for a change, so no cross-fade between an old
        // and a new holder is run.
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
            return true
        }
    }
}

fun RecyclerView.ViewHolder.getColorFromViewHolder(color: Int): Int {
    return ContextCompat.getColor(itemView.context, color)
}

fun RecyclerView.removeAllItemDecorations() {
    // Removing from the last index down keeps each removal from shifting the indexes that are
    // still to come.
    for (itemDecorationIndex in itemDecorationCount - 1 downTo 0) {
        removeItemDecorationAt(itemDecorationIndex)
    }
}

fun RecyclerView.onScrollToEnd(action: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Upward scrolls, where dy is negative, never reach the end check.
            if (dy < 0) return

            val lastVisibleItemPosition = layoutManager.let { layoutManager ->
                when (layoutManager) {
                    is StaggeredGridLayoutManager -> layoutManager.spanCount.let { array ->
                        IntArray(array).apply { layoutManager.findLastVisibleItemPositions(this) }
                            .let {
                                // For a staggered grid, the last visible positions of the first
                                // and last spans are compared. With 3 spans reporting [17, 19,
                                // 18], the result is max(17, 18) = 18, so the middle span is not
                                // looked at.
                                max(
                                    it[0], it[array - 1]
                                )
                            }
                    }

                    is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    else -> -1.also { this@onScrollToEnd.removeOnScrollListener(this) }
                }
            }

            // -1 comes either from a layout manager with no visible item or from an unsupported
            // layout manager, whose listener has just been removed.
            if (lastVisibleItemPosition == -1) return
            val adapter = recyclerView.adapter
            // fires once no more than 10 items remain past the last visible one
            if (adapter != null && adapter.itemCount - lastVisibleItemPosition <= 10f) {
                // The action runs again on each further scroll while the list is in range. For
                // example, with 50 items and a last visible position of 42, the difference is 8,
                // so it fires.
                action()
            }
        }
    })
}
