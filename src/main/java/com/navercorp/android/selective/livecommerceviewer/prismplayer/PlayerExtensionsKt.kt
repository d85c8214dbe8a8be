/*
 * Turns a PlaybackInfo into a Prism MediaSource whose loaded Media is rewritten for live or replay
 * playback: live flag, metadata, subtitle tracks and ad stream sets, with the PlaybackInfo stored
 * in the Media extras for getCalreDexInfo to read back. loadForCalreDex then prepares the player
 * with that source, setting analytics from focus priority and registering start, media, load-state
 * and focus blocks. The other helpers read player state through CalreDexPrismPlayerManager's state
 * sets, choose selectable video qualities, pick scale modes from aspect ratios and flag Dolby
 * Vision tracks.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.net.Uri
import android.widget.ImageView
import com.naver.prismplayer.LiveMediaSource
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.UrlMediaSource
import com.naver.prismplayer.analytics.FeedEndType
import com.naver.prismplayer.analytics.PlaybackMode
import com.naver.prismplayer.analytics.ScreenMode
import com.naver.prismplayer.player.ControlListener
import com.naver.prismplayer.player.PlayerHandle
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.transform
import com.naver.prismplayer.utils.PrismUtils
import com.naver.prismplayer.video.VideoView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import logging.Logger
import resources.ChatStrings
import app.security.hmac.HmacUtil
import app.url.ServiceUrls
import url.SubtitleServer

/**
 * Written by applyCalreDexInfo and read by getCalreDexInfo, so both sides must keep the same key.
 */
private const val PLAYER_INFO_KEY = "Media.calreDexPlayerInfo"

private fun buildSubtitleUrl(subtitleId: String): String? {
    return try {
        // Appends the subtitle id to the subtitle server base and signs the result; any exception
        // is logged and yields null, so the replay gets no subtitle track instead of failing.
        var subtitleUrl: String = SubtitleServer.getServer() + "v1/broadcast/" + subtitleId + "/subtitles.vtt"
        subtitleUrl = HmacUtil.signUrl(subtitleUrl)
        subtitleUrl
    } catch (exception: Exception) {
        Logger.error("makeSubTitleUrl", "makeSubtitleUrl exception $subtitleId", exception)
        null
    }
}

private fun Media.MediaBuilder.applyCalreDexInfo(
    livePlayerInfo: PlaybackInfo,
): Media.MediaBuilder {
    return apply {
        // Stores the playback info under PLAYER_INFO_KEY so getCalreDexInfo can read it back
        // from the built Media.
        setExtras(mapOf(PLAYER_INFO_KEY to livePlayerInfo))
    }
}

/**
 * A non-blank vodUrl wins; liveUrl is used only when vodUrl is blank, and both blank gives null.
 * For example, a blank vodUrl, a non-blank liveUrl and isReplay true give a LiveMediaSource with
 * isLive false.
 */
val PlaybackInfo.playerSource: MediaSource?
    get() {
        // Stays null on the VOD branch, so the transform falls back to the media's own start time.
        var liveStartMs: Long? = null
        val mediaSource: MediaSource? = if (vodUrl.isBlank()) {
            if (liveUrl.isBlank()) {
                null
            } else {
                liveStartMs = liveWatchStartTimeMs
                LiveMediaSource(
                    id, liveUrl,
                    isLive = !isReplay,
                    isLowLatency = true,
                )
            }
        } else {
            UrlMediaSource(vodUrl)
        }

        return mediaSource?.transform { media ->
            val isLive = media.isLive && !isReplay
            // Fallback order: the PlaybackInfo's watch start time, then a positive liveStartTime
            // from the media meta, then the current time.
            val liveWatchStartTime = liveStartMs
                ?: media.mediaMeta.liveStartTime.takeIf { it > 0L }
                ?: System.currentTimeMillis()

            // copy keeps every other meta field; replays clear subTitleEnabled to null.
            val metaData = media.mediaMeta.copy(
                adDataAddress = if (ServiceUrls.isRealServer) 2032 else 22032,
                liveWatchStartTime = liveWatchStartTime,
                source = "calredex",
                subTitleEnabled = if (isReplay) null else media.mediaMeta.subTitleEnabled,
            )

            // Replays swap the media's texts for one KR track whose id and uri are the signed URL;
            // if signing fails, null is passed to setMediaTexts.
            val subtitleLanguage = if (isReplay) {
                val subtitleKrUrl: String? = buildSubtitleUrl(subtitleUrl)
                subtitleKrUrl?.let {
                    listOf(
                        MediaText(
                            id = it,
                            uri = Uri.parse(it),
                            language = "KR",
                        ),
                    )
                }
            } else {
                media.mediaTexts
            }

            // Live streams played as replay drop ad stream sets, unless every set is an ad; then
            // the list is kept so it never becomes empty. Example: [ad, main] becomes [main],
            // while [ad] stays [ad].
            val mediaStreamSets = if (media.isLive && isReplay) {
                val hasNonAd = media.mediaStreamSets.any { !it.isAd }
                if (hasNonAd) {
                    media.mediaStreamSets.filter { !it.isAd }
                } else {
                    media.mediaStreamSets
                }
            } else {
                media.mediaStreamSets
            }

            // setLive uses the isLive computed above, which is false whenever isReplay is true,
            // even if the stream is live.
            media.toBuilder()
                .setLive(isLive)
                .setMediaMeta(metaData)
                .setMediaTexts(subtitleLanguage)
                .setMediaStreamSets(mediaStreamSets)
                .applyCalreDexInfo(this@playerSource)
                .build()
        }
    }

/**
 * Only 200 (PIP) and 210 (full screen, normal playback) change analytics; any other value leaves
 * them as they were.
 */
private fun PrismPlayerApi.applyAnalyticsMode(mode: Int) {
    analytics.apply {
        when (mode) {
            200 -> {
                playbackMode = PlaybackMode.PIP
            }

            210 -> {
                source = "calredex"
                feedEndType = FeedEndType.END
                playbackMode = PlaybackMode.NORMAL
                screenMode = ScreenMode.FULL
            }
        }
    }
}

fun VideoView.applyScaleMode(scaleMode: Int) {
    // The zero duration makes the new scale mode apply without animation.
    scaleAnimateDurationMs = 0
    this.scaleMode = scaleMode
}

/**
 * Analytics are set from the current focus priority before prepare; any Throwable from prepare is
 * caught and logged with the source id, title and url, so callers never see it.
 */
fun PrismPlayerApi.loadForCalreDex(
    source: MediaSource,
) {
    applyAnalyticsMode(PlayerHandle.FOCUS_MANAGER.findPriority("SELECTIVE"))

    try {
        prepare(source) { builder ->
            builder.setStartBlock { player, _ ->
                player.liveProvider = null
                player.controlListener = ControlListener(
                    multiTapSeek = true,
                    forwardAble = true,
                )
            }

            // Turns on adaptive bitrate and sets the 2,500,000 threshold only when the device
            // supports high bitrate.
            builder.setMediaBlock { _, playbackParams ->
                playbackParams.abr = true
                if (PrismUtils.isHighBitrateSupported(PrismPlayerApi.config().capability())) {
                    playbackParams.maxBitrateThreshold = 2500000L
                }
            }

            // Each load-state change hands the player and media to the state cache's
            // restoreSnapshot.
            builder.setLoadStateBlock { player, media ->
                CalreDexPlayerStateCache.restoreSnapshot(player, media)
            }

            // Focus changes reapply analytics with the new focus value.
            builder.setFocusBlock { player, focus, _ ->
                player.applyAnalyticsMode(focus)
            }
        }
    } catch (e: Throwable) {
        Logger.error(
            tag = "PrismPlayer",
            message = "loadForCalreDex > error " +
                    ">id:${source.id}" +
                    ", title:${source.title}" +
                    " url:${source.url}"
            , e
        )
    }
}

/**
 * Null when the key is absent or holds another type, for example on media not built through
 * playerSource.
 */
fun Media.getCalreDexInfo(): PlaybackInfo? {
    return extras[PLAYER_INFO_KEY] as? PlaybackInfo
}


/**
 * Threshold compared against each track's bitrate in filterQualities.
 */
private const val MAX_SD_HEIGHT = 300

fun PrismPlayerApi.hasQualities(): Boolean {
    return filterQualities().isNotEmpty()
}

/**
 * Uses the group containing the current track's id, else the first group; with no groups the
 * result is empty. Tracks are de-duplicated by uniqueKey and kept only if multi-track or above the
 * threshold: single tracks with bitrates 200 and 800 leave only 800.
 */
fun PrismPlayerApi.filterQualities(): List<VideoTrack2> {
    val group = videoTrack?.let { target ->
        videoTrackGroups.firstOrNull { it.tracks.any { track -> track.id == target.id } }
            ?: videoTrackGroups.firstOrNull()
    } ?: videoTrackGroups.firstOrNull()

    return group?.tracks
        ?.distinctBy { it.uniqueKey }
        ?.filter { it.isMultiTrack || it.bitrate > MAX_SD_HEIGHT }
        .orEmpty()
}

fun PrismPlayerApi.isPlayableReplay(): Boolean {
    // Null media gives false, because null == false is false.
    return media?.isLive == false && isPlayerActive() && state !in CalreDexPrismPlayerManager.bufferingStates()
}

/**
 * Returns 0 for any null or non-positive size; 1920x1080 gives about 1.778.
 */
fun getAspectRatio(videoWidth: Int?, videoHeight: Int?): Float {
    val width = videoWidth?.toFloat()
    val height = videoHeight?.toFloat()
    if (width == null || width <= 0f || height == null || height <= 0f) {
        return 0f
    }
    return width / height
}

fun PrismPlayerApi.isPlayerActive(): Boolean {
    return state.isActiveState()
}

fun PrismPlayerApi.getLiveModeName(): String {
    // Any non-null mediaText selects the replay mode name.
    return mediaText?.let {
        CalreDexViewerLiveMoreViewModel.replayModeName
    } ?: CalreDexViewerLiveMoreViewModel.liveModeName
}

fun PrismPlayerApi.PlayerState.isActiveState(): Boolean {
    return CalreDexPrismPlayerManager.activeStates.contains(this)
}

fun PrismPlayerApi.getScaleType(): ImageView.ScaleType {
    val aspectRatio: Float = getAspectRatio(
        videoWidth = videoTrack?.width,
        videoHeight = videoTrack?.height,
    )

    // Landscape (ratio > 1) fits; portrait, square or unknown size (ratio 0) crops.
    return if (aspectRatio > 1f) {
        ImageView.ScaleType.FIT_CENTER
    } else {
        ImageView.ScaleType.CENTER_CROP
    }
}

fun PrismPlayerApi.PlayerState.isPlayingState(): Boolean {
    return CalreDexPrismPlayerManager.playingStates.contains(this)
}

fun PrismPlayerApi.PlayerState.isEndedState(): Boolean {
    return CalreDexPrismPlayerManager.endedStates.contains(this)
}

// 영상 비율로 맞췄을 때 잘려 나가는 비율이 20%를 넘으면 0, 그 외에는 2를 반환한다.
fun getFitScaleMode(
    viewWidth: Int,
    viewHeight: Int,
    videoWidth: Int,
    videoHeight: Int,
): Int {
    val videoRatio = getAspectRatio(videoWidth, videoHeight)
    val viewRatio = if (viewWidth > 0 && viewHeight > 0) {
        viewWidth.toFloat() / viewHeight.toFloat()
    } else {
        0f
    }

    if (videoRatio != 0f && viewRatio != 0f) {
        // Example: a 1080x1080 view with 1920x1080 video (ratio 1.778) takes this else branch;
        // expectedWidth is 1920, so crop is (1920 - 1080) / 1920 = 0.4375, which returns 0. When
        // the ratios match, crop is 0 and the result is 2.
        val cropRatio = if (viewRatio > videoRatio) {
            val expectedHeight = viewWidth.toFloat() / videoRatio
            (expectedHeight - viewHeight) / expectedHeight
        } else {
            val expectedWidth = viewHeight.toFloat() * videoRatio
            (expectedWidth - viewWidth) / expectedWidth
        }

        if (cropRatio > 0.20f) {
            return 0
        }
    }

    // Also reached when either size is unknown, because a zero ratio skips the crop check.
    return 2
}

val VideoTrack2.isDolbyVisionQuality: Boolean
    get() {
        // Exact MIME string match only.
        return mimeType == "video/dolby-vision"
    }

fun VideoTrack2.isDolbyVisionPlayable(player: PrismPlayerApi): Boolean {
    if (isMultiTrack) {
        // 멀티 트랙이면 첫 번째 트랙 그룹에 돌비 비전 트랙이 있는지 확인한다.
        return player.videoTrackGroups.firstOrNull()
            ?.tracks
            ?.any { it.isDolbyVisionQuality } == true
    }

    // A single track qualifies only by its own MIME type.
    return isDolbyVisionQuality
}

fun VideoTrack2.getQualityFlag(player: PrismPlayerApi, dolbyVisionEnabled: Boolean): Int {
    // Returns the Dolby Vision label only when the feature is enabled and the track is playable as
    // Dolby Vision; otherwise 0.
    if (!dolbyVisionEnabled) {
        return 0
    }

    return if (isDolbyVisionPlayable(player)) {
        ChatStrings.DolbyVision.DOLBY_VISION_LABEL
    } else {
        0
    }
}
