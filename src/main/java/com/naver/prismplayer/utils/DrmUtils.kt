package com.naver.prismplayer.utils

import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider

/** DRM helpers of the ExoPlayer engine. */
object DrmUtils {
    /** Sessions for the DRM a media item names (Widevine and the like), none for clear streams. */
    @JvmStatic
    fun drmSessionManagerProvider(): DrmSessionManagerProvider = DefaultDrmSessionManagerProvider()
}
