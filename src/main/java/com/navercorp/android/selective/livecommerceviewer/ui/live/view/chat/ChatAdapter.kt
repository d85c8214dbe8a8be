/*
 * Binds chat rows for a RecyclerView list, diffs them by id, sends every row tap to one onClick
 * callback, and can fade rows in as they attach, with start delays growing by 50 ms per row.
 * setFadeIn(true) restarts that delay sequence, and refreshList forces a full rebind.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig
import com.navercorp.android.selective.livecommerceviewer.ui.common.chat.ChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import logging.DebugLogger

internal class ChatAdapter(
    private val onClick: () -> Unit,
) : RecyclerItemAdapter(DIFF_CALLBACK) {

    companion object {
        private const val FADE_DELAY_MS = 50L

        // Chat items are matched by their id only
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RecyclerItem<*>>() {
            // Identity and content share one id check, so a row keeping its id is never treated as
            // changed; two non-ChatItem items both give null ids and count as equal.
            override fun areItemsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>) : Boolean {
                return areContentsTheSame(oldItem, newItem)
            }

            override fun areContentsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean {
                val old = (oldItem as? ChatItem)
                val new = (newItem as? ChatItem)

                return (old?.id == new?.id)
            }
        }
    }

    private var fadeIn = false
    /**
     * Start offset for the next row to attach while fading is on.
     */
    private var nextDelay = FADE_DELAY_MS

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // A tap anywhere on a row calls onClick, with setThrottledClickListener spacing out
        // repeated taps.
        holder.binding.root.setThrottledClickListener {
            onClick()
        }
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        if (fadeIn) {
            val position = holder.bindingAdapterPosition
            val tag = ChatViewModel.TAG
            DebugLogger.log(tag, "$tag > [fade in] position:$position > itemCount:$itemCount")
            AnimationConfig.fadeIn(
                view = holder.itemView,
                startOffset = nextDelay,
            )
            // With fading on, the first three rows to attach start at 50, 100 and 150 ms.
            nextDelay += FADE_DELAY_MS
        }
    }

    fun setFadeIn(fadeIn: Boolean) {
        if (fadeIn) {
            // Enabling restarts the stagger at 50 ms; disabling keeps the old offset until the
            // next enable.
            nextDelay = FADE_DELAY_MS
        }
        this.fadeIn = fadeIn
    }

    fun getFadeIn(): Boolean {
        return fadeIn
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshList() {
        notifyDataSetChanged()
    }
}
