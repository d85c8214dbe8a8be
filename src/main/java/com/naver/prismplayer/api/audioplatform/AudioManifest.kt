/*
 * Defines the Gson-read shape of one audio's platform answer and of a user's play history. Every
 * field is nullable, so a missing part stays null rather than failing the whole answer.
 */
package com.naver.prismplayer.api.audioplatform

/**
 * The audio platform's answer for one audio (read with Gson): where to play it, its infra log
 * and its DRM.
 */
data class AudioManifest(
    val audioInfo: AudioInfo2?,
    val ail: AudioInfraLog2?,
    val drmInfo: DrmInfo?
)

/** [kbps] is the bitrate; [objectType] tells the audio object kind that the codec carries. */
data class AudioInfo2(
    val url: String?,
    val kbps: Int?,
    val codec: String?,
    val objectType: String?
)

/** Infra log: [q] the quality label, [sid] the service id, [du] the duration in milliseconds. */
data class AudioInfraLog2(
    val q: String?,
    val sid: Int?,
    val du: Long?
)

/**
 * The DRM type, licence address and licence token, each of which may be missing.
 */
data class DrmInfo(
    val drmType: String?,
    val licenseUrl: String?,
    val licenseToken: String?
)

/** A user's play history: [Content.position] is in seconds. */
data class ContentsInfo(val contents: List<Content>?) {
    data class Content(val isComplete: Boolean, val position: Double?)
}
