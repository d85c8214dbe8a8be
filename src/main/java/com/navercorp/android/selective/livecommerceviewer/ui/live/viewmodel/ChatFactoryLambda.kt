/*
 * Singleton factory function: each invoke constructs a new ChatViewModel rather than returning a
 * shared instance.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.ui.common.chat.ChatViewModel

internal object ChatFactoryLambda : () -> ChatViewModel {
    override fun invoke(): ChatViewModel {
        return ChatViewModel()
    }
}
