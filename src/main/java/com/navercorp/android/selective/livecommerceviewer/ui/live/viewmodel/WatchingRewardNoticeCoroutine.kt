/*
 * Waits five seconds, then posts the trimmed message to the model's chat list helper as one notice
 * item in a random color. Being a suspend operator, it must be invoked from a coroutine.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import android.text.format.DateUtils
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getRandomColor
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.NoticeChatItem
import kotlinx.coroutines.delay

internal class WatchingRewardNoticeCoroutine(
    private val message: String,
    private val model: CalreDexViewerLiveChatViewModel
) {
    suspend operator fun invoke() {
        // 5 × 1000 ms = 5000 ms; cancelling the coroutine here skips the post.
        delay(DateUtils.SECOND_IN_MILLIS * 5L)

        val context = ShoppingLiveViewerSdkManager.applicationContext
        val trimmedMessage = message.trim()
        // Whitespace-only text or a missing application context adds nothing.
        if (trimmedMessage.isNotEmpty() && context != null) {
            model.chatListViewModelHelper.addMessages(
                listOf(
                    NoticeChatItem(trimmedMessage, context.getRandomColor())
                ),
                true
            )
        }
    }
}
