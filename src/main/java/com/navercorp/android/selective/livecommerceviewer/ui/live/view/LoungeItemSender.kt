package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import chat.live.LiveChatResult

/**
 * Binds a chat result to the viewer so its comment number is reported when invoked (the report
 * dialog's confirmation).
 */
internal class LoungeItemSender(
    private val viewer: LiveViewerFragment,
    private val chat: LiveChatResult
) : (() -> Unit) {

    override fun invoke() {
        return sendCommentNo()
    }

    fun sendCommentNo() {
        // The comment number is read at call time, not when this object is built.
        return viewer.chatViewModel.onClickReportChat(chat.commentNo)
    }
}
