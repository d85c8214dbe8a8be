package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.player.PrismPlayerApi
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each default reads the installed player again whenever that argument is omitted, so
 * values come from construction time, not print time.
 */
internal data class ClientInfo(
    @field:Expose
    @field:SerializedName("cid")
    var clientId: String = PrismPlayerApi.player.clientId.orEmpty(),
    @field:Expose
    @field:SerializedName("ua")
    var userAgent: String? = PrismPlayerApi.player.userAgent,
    @field:Expose
    @field:SerializedName("ai")
    var appId: String? = PrismPlayerApi.player.context.packageName,
    @field:Expose
    @field:SerializedName("av")
    var appVersion: String? = PrismPlayerApi.player.appVersion()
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
