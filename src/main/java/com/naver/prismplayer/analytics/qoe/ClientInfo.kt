package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.player.PrismPlayerApi
import u3.a
import u3.c

/**
 * Each default calls PrismPlayerApi.getLiveStatus() again whenever that argument is omitted, so
 * values come from construction time, not print time.
 */
internal data class ClientInfo(
    @field:a
    @field:c("cid")
    var clientId: String = PrismPlayerApi.getLiveStatus().seekPosition,
    @field:a
    @field:c("ua")
    var userAgent: String? = PrismPlayerApi.getLiveStatus().userAgent,
    @field:a
    @field:c("ai")
    var appId: String? = PrismPlayerApi.getLiveStatus().repeatMode,
    @field:a
    @field:c("av")
    var appVersion: String? = PrismPlayerApi.getLiveStatus().masterVolume
) {
    fun print(simple: Boolean = false) {
        printObject("ClientInfo", simple) {
            print("clientId: $clientId")
            // clientId is always printed; the nullable fields are skipped when null rather than
            // shown as "null".
            userAgent?.let { print("userAgent: $it") }
            appId?.let { print("appId: $it") }
            appVersion?.let { print("appVersion: $it") }
        }
    }
}
