/*
 * Holds one QoE log record as Gson-annotated properties with short JSON keys, and dumps it for
 * debugging. The first five sections are required, while the remaining eight default to null and
 * appear in the dump only when set.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class LogData(
        @Expose
        @SerializedName("li")
        var logInfo: LogInfo,
        @Expose
        @SerializedName("ti")
        var transactionInfo: TransactionInfo,
        @Expose
        @SerializedName("mi")
        var mediaInfo: MediaInfo,
        @Expose
        @SerializedName("pi")
        var playerInfo: PlayerInfo,
        @Expose
        @SerializedName("cli")
        var clientInfo: ClientInfo,
        @Expose
        @SerializedName("ci")
        var customInfo: CustomInfo? = null,
        @Expose
        @SerializedName("ui")
        var userInfo: UserInfo? = null,
        @Expose
        @SerializedName("si")
        var screenInfo: ScreenInfo? = null,
        @Expose
        @SerializedName("cai")
        var campaignInfo: CampaignInfo? = null,
        @Expose
        @SerializedName("is")
        var initialStatus: Status? = null,
        @Expose
        @SerializedName("ss")
        var snapshotStatus: Snapshot? = null,
        @Expose
        @SerializedName("e")
        var eventList: List<Event>? = null,
        @Expose
        @SerializedName("incrementalSnapshot")
        var incrementalSnapshot: QoeSnapshot? = null
) {
    /**
     * The simple flag reaches only incrementalSnapshot; every other section prints with its own
     * default.
     */
    fun print(simple: Boolean = false) {
        printObject("LogData", simple) {
            logInfo.print()
            transactionInfo.print()
            mediaInfo.print()
            playerInfo.print()
            clientInfo.print()

            // Each null optional section is skipped by the safe call.
            customInfo?.print()
            userInfo?.print()
            screenInfo?.print()
            campaignInfo?.print()

            initialStatus?.print()
            snapshotStatus?.print()

            // Events are always printed with true, whatever simple is, inside one eventList array
            // block; a null list prints no block.
            eventList?.also { list ->
                printArray("eventList") {
                    list.forEach { it.print(true) }
                }
            }
            incrementalSnapshot?.print(simple)
        }
    }
}
