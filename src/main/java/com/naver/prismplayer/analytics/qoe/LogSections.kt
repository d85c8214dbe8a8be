/*
 * Holds the fixed sections of a QoE log as small immutable records that Gson writes under short
 * keys and that print themselves line by line for the debug log. The annotations use the field
 * target so they land on the Java fields that Gson reads. The QoE collector builds one of each per
 * log. QoeSnapshot alone is public, so the snapshot collector can return it.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
 * The sections of a QoE log ([LogData]) that the QoE collector fills in; like the other sections,
 * each prints itself for the debug log.
 */

/** Which log this is: QoE format and SDK versions, the kind of log ([type]: quality or error) and when it was made. */
internal data class LogInfo(
    @field:Expose @field:SerializedName("t") val type: String,
    @field:Expose @field:SerializedName("lt") val logTime: Long = now(),
    @field:Expose @field:SerializedName("v") val version: Int = QOE_VERSION,
    @field:Expose @field:SerializedName("sv") val sdkVersion: String = SDK_VERSION
) {
    /**
     * The defaults stamp the creation time and the QOE_VERSION and SDK_VERSION constants, so
     * LogInfo(type) built at send time carries all three.
     */
    fun print(simple: Boolean = false) = printObject("LogInfo", simple) {
        print("type: $type")
        print("logTime: ${logTime.toTimeString()}")
        print("version: $version, sdkVersion: $sdkVersion")
    }
}

/** The media played: its address and whether it is live. */
internal data class MediaInfo(
    @field:Expose @field:SerializedName("u") val url: String?,
    @field:Expose @field:SerializedName("l") val live: Boolean
) {
    fun print(simple: Boolean = false) = printObject("MediaInfo", simple) {
        // A null url is left out of the printout rather than printed as null.
        url?.let { print("url: $it") }
        print("live: $live")
    }
}

/** The player that played it. */
internal data class PlayerInfo(
    @field:Expose @field:SerializedName("n") val name: String,
    @field:Expose @field:SerializedName("v") val version: String
) {
    fun print(simple: Boolean = false) = printObject("PlayerInfo", simple) {
        print("name: $name, version: $version")
    }
}

/** Who watched, as far as the host tells. */
internal data class UserInfo(
    @field:Expose @field:SerializedName("a") val age: Int?,
    @field:Expose @field:SerializedName("g") val gender: String?,
    @field:Expose @field:SerializedName("bc") val bCookie: String?
) {
    /**
     * Each user field is optional and printed only when present; the collector builds UserInfo
     * only when at least one of them is set.
     */
    fun print(simple: Boolean = false) = printObject("UserInfo", simple) {
        age?.let { print("age: $it") }
        gender?.let { print("gender: $it") }
        bCookie?.let { print("bCookie: $it") }
    }
}

/** The device's screen, in pixels. */
internal data class ScreenInfo(
    @field:Expose @field:SerializedName("w") val width: Int,
    @field:Expose @field:SerializedName("h") val height: Int
) {
    fun print(simple: Boolean = false) = printObject("ScreenInfo", simple) {
        print("width: $width, height: $height")
    }
}

/** The player when the media was loaded: its state and volume (percent). */
internal data class Status(
    @field:Expose @field:SerializedName("s") val state: String,
    @field:Expose @field:SerializedName("vol") val volume: Int
) {
    fun print(simple: Boolean = false) = printObject("Status", simple) {
        // volume is a percent; for example, a player volume of 0.5 arrives as 50.
        print("state: $state, volume: $volume")
    }
}

/** The player when the log was made: its state and how long the media has played (ms). */
internal data class Snapshot(
    @field:Expose @field:SerializedName("s") val state: String,
    @field:Expose @field:SerializedName("pt") val playingTime: Long
) {
    fun print(simple: Boolean = false) = printObject("Snapshot", simple) {
        // playingTime is in milliseconds; for example, 90 seconds played prints playingTime:
        // 90000.
        print("state: $state, playingTime: $playingTime")
    }
}

/** What happened since the previous log: rebufferings, dropped frames, bytes loaded and the last bandwidth estimate (bps). */
data class QoeSnapshot(
    @field:Expose @field:SerializedName("bc") val bufferingCount: Int,
    @field:Expose @field:SerializedName("df") val droppedFrames: Int,
    @field:Expose @field:SerializedName("lb") val loadedBytes: Long,
    @field:Expose @field:SerializedName("bw") val bandwidth: Long
) {
    /**
     * bandwidth is the latest estimate, not a sum; the other three fields are totals since the
     * previous take.
     */
    fun print(simple: Boolean = false) = printObject("QoeSnapshot", simple) {
        print("bufferingCount: $bufferingCount, droppedFrames: $droppedFrames")
        print("loadedBytes: $loadedBytes, bandwidth: $bandwidth")
    }
}
