package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.arch.core.util.Function
import clip.ChatType
import shortclip.ShortClipResult

// Maps a short clip result to its fixed chat item
class FixedChatMapper<I, O> : Function<I, O> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: I): O {
        // An unchecked cast: a non-ShortClipResult input throws, and a null input yields null.
        return (input as ShortClipResult?)?.getChatItem(ChatType.FIXED_CHAT) as O
    }
}
