/*
 * Maps each protection scheme to its string name and its MediaDrm system UUID.
 */
package com.naver.prismplayer

import com.google.android.exoplayer2.C
import java.util.UUID

/** The content protection a stream uses. */
enum class DrmScheme(val schemeName: String, private val uuid: UUID) {
    WIDEVINE("widevine", C.WIDEVINE_UUID),
    PLAYREADY("playready", C.PLAYREADY_UUID),
    CLEARKEY("clearkey", C.CLEARKEY_UUID),
    /**
     * NCG and the secure schemes have no MediaDrm system, so uuid() returns C.UUID_NIL for them.
     */
    NCG("ncg", C.UUID_NIL),
    SECURE_VOD("secure_vod", C.UUID_NIL),
    /** Secure live streams: their CDN checks a token (SMP) or its own key (GDA). */
    SECURE_LIVE_GDA("secure_live_gda", C.UUID_NIL),
    SECURE_LIVE_SMP("secure_live_smp", C.UUID_NIL);

    /** The DRM system id MediaDrm knows the scheme by; nil for the schemes the player decodes itself. */
    fun uuid(): UUID = uuid
}
