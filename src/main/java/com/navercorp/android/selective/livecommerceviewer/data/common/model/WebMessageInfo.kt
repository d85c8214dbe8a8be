/*
 * Holds a web message's popup type, source alarm type, value and player error, and checks where it
 * came from.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.naver.prismplayer.player.PlayerCore

data class WebMessageInfo(
    val type: MessagePopupType?,
    val from: ShortclipAlarmType?,
    val value: String?,
    val error: PlayerCore?,
) {
    /**
     * When from is null, isTrue gets null instead of an alarm check result.
     */
    fun isFromSuccessful() = from?.isShortclipReplyAlarm().isTrue()
}
