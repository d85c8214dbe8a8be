/*
 * A chat list row for a coloured notice that binds message, colour and chat text size into
 * `item_notice_chat` through `ItemNoticeChatBinding`. `inflateBinding` gives `RecyclerItem` the
 * binding for a view. Because `id` is declared in the body, data-class `equals` and `hashCode` use
 * only `message` and `colorInt`, so two notices with the same text and colour are equal whatever
 * their ids.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.view.View
import androidx.annotation.ColorInt
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextSizeValue
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.ItemNoticeChatBinding
import res.R

/**
 * A notice row showing message in the given colour at the chat text size.
 */
data class NoticeChatItem(
    val message: String,
    @param:ColorInt val colorInt: Int,
) : RecyclerItem<ItemNoticeChatBinding>(R.layout.item_notice_chat), ChatItem {

    /**
     * The id comes from the clock when the item is created, so two notices built in the same
     * millisecond share an id and the diff treats them as one row.
     */
    override val id = System.currentTimeMillis()

    /**
     * Text, colour, transformation and size are all set on every bind, since the view may be
     * reused from another row and still hold that row's values.
     */
    override fun onBindItem(holder: ItemViewHolder, binding: ItemNoticeChatBinding, position: Int) {
        binding.textView.apply {
            text = message
            setTextColor(colorInt)
            transformationMethod = NoTransformation
            setTextSizeValue(context.getDimens(R.dimen.chat_text_size))
        }
    }

    override fun inflateBinding(view: View, position: Int): ItemNoticeChatBinding {
        return ItemNoticeChatBinding.bind(view)
    }
}
