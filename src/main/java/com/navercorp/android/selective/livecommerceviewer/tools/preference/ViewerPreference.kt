/*
 * Saves into PreferenceStore under one fixed key, so each new live id overwrites the last.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

/** What the viewer remembers of its own chats. */
object ViewerPreference {
    /** The last live the viewer wrote a chat in. */
    fun saveChatWrittenLiveId(liveId: Long) {
        PreferenceStore.putLong("chatWrittenLiveId", liveId)
    }
}
