/*
 * Decides when the ExoPlayer engine gets a video filter, and builds that filter for a tag.
 */
package com.naver.prismplayer.player

import android.content.Context
import com.naver.prismplayer.Feature
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.player.exocompat.ExoVideoFilter
import com.naver.prismplayer.video.VideoProcessor

/** A video filter applies when the source asks for it ([Feature.DVA_VIDEO_FILTER]) and names one (tag). */
fun shouldApplyVideoFilter(features: Set<Feature>?, dimension: MediaDimension, tag: String?): Boolean =
    features?.contains(Feature.DVA_VIDEO_FILTER) == true && !tag.isNullOrEmpty()

/**
 * The filter starts enabled; switchable decides whether it can later be turned off.
 */
fun createVideoFilter(context: Context, tag: String, switchable: Boolean): VideoProcessor.Filter =
    ExoVideoFilter(tag, switchable)
