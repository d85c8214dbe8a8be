/*
 * Top-level helpers: one decides whether a DOLBY_VISION stream may play as DVA, the other asks the
 * registered provider for the current device's meta.
 */
package com.naver.prismplayer.metadata.device

import android.content.Context
import android.os.Build
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MetaProviderRegistry
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.supports
import com.naver.prismplayer.utils.io
import io.reactivex.Single

/**
 * True only if all five checks pass: Dolby Vision HDR, not DVA-excluded, not multiview, Dolby
 * Vision not disabled, and DOLBY_DVA among the given features.
 */
fun isDvaPlayable(features: Set<EventListener>?, dimension: MediaDimension): Boolean {
    return dimension.hdrType == HdrType.DOLBY_VISION &&
            !dimension.isDvaExcluded &&
            dimension.projectionType != ProjectionType.PROJECTION_MULTIVIEW &&
            !HdrType.isDisabled(HdrType.DOLBY_VISION) &&
            EventListener.DOLBY_DVA.supports(features)
}

fun getDeviceMetaSingle(context: Context = Player.player.context): Single<String> {
    val provider = MetaProviderRegistry.provider(context)

    return if (provider != null) {
        provider.findMetaSingle(Build.MODEL).io()
    } else {
        // When no provider is registered, the result is an empty string rather than an error.
        Single.just("")
    }
}
