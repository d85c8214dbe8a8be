/*
 * A chat row for a user's comment that binds text built by `result.buildMessageText` with
 * `userId`, at chat text size. It forwards the nullable `onLongClick` to `RecyclerItem`.
 * Data-class equality and `hashCode` cover `result`, `userId` and `onLongClick`, but not `id`,
 * which is declared in the body.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.view.View
import chat.live.LiveChatResult
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextSizeValue
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.ItemUserChatBinding
import res.R

/**
 * A user chat row built from result; it passes onLongClick to RecyclerItem so long presses reach
 * the caller.
 */
data class UserChatItem(
    val result: LiveChatResult,
    val userId: String,
    override val onLongClick: ((RecyclerItem<*>) -> Boolean)?,
) : RecyclerItem<ItemUserChatBinding>(
    viewType = R.layout.item_user_chat,
    onLongClick = onLongClick
), ChatItem {

    /**
     * The id is the comment number; when commentNo is null every such item gets id 0, so the
     * diff treats those items as the same row.
     */
    override val id = result.commentNo ?: 0L

    /**
     * The transformation, the text and the size are all set on every bind, so a reused view takes
     * this row's values rather than keeping those of the row it showed before.
     */
    override fun onBindItem(holder: ItemViewHolder, binding: ItemUserChatBinding, position: Int) {
        binding.textView.apply {
            transformationMethod = NoTransformation
            // The shown text is built from result together with userId.
            text = result.buildMessageText(context, userId)
            setTextSizeValue(context.getDimens(R.dimen.chat_text_size))
        }
    }

    override fun inflateBinding(view: View, position: Int): ItemUserChatBinding {
        return ItemUserChatBinding.bind(view)
    }
}
