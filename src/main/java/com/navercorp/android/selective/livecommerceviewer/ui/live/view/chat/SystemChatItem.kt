/*
 * A chat list row for a system message that binds the message at chat text size into
 * `item_system_chat` through `ItemSystemChatBinding`. As with notices, `id` sits in the class
 * body, so data-class equality and `hashCode` depend only on `message`; two system rows with the
 * same text are equal even when their ids differ.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextSizeValue
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.ItemSystemChatBinding
import res.R

/**
 * A system row showing message at the chat text size.
 */
data class SystemChatItem(
    val message: String,
) : RecyclerItem<ItemSystemChatBinding>(R.layout.item_system_chat), ChatItem {

    /**
     * The id comes from the clock when the item is created; two system items built in the same
     * millisecond share an id and are treated as one row by the diff.
     */
    override val id = System.currentTimeMillis()

    /**
     * Text, transformation and size are set on every bind, so a reused view never keeps another
     * row's text or size.
     */
    override fun onBindItem(holder: ItemViewHolder, binding: ItemSystemChatBinding, position: Int) {
        binding.textView.apply {
            text = message
            transformationMethod = NoTransformation
            setTextSizeValue(context.getDimens(R.dimen.chat_text_size))
        }
    }

    override fun inflateBinding(view: View, position: Int): ItemSystemChatBinding {
        return ItemSystemChatBinding.bind(view)
    }
}
