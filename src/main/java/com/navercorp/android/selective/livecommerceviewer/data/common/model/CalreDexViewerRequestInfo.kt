package com.navercorp.android.selective.livecommerceviewer.data.common.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.url.ServiceUrls
import com.naver.prismplayer.utils.removeQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerFeature

/**
 * What one viewer page was asked to show, read from its viewer URL:
 * `.../[externals/{serviceId}/]{lives|replays|shortclips}/{id}?{parameters}`.
 * The codes say where the request came from; they are kept beside the URL.
 */
data class CalreDexViewerRequestInfo(
    var url: String,
    val viewerTypeCode: String? = null,
    val entryCode: String? = null,
    val sourceCode: String? = null,
    val referrerCode: String? = null,
    val isBackFromReplay: Boolean = false
) : Parcelable {

    private val uri: Uri get() = Uri.parse(url)
    private val segments: List<String> = uri.pathSegments.orEmpty()

    private fun segmentAfter(name: String): String? =
        segments.indexOf(name).takeIf { it >= 0 }?.let { segments.getOrNull(it + 1) }

    private fun param(key: String): String? = runCatching { uri.getQueryParameter(key) }.getOrNull()

    val viewerType: LiveViewerType = when {
        "shortclips" in segments -> LiveViewerType.SHORT_CLIP
        "replays" in segments -> LiveViewerType.REPLAY
        else -> LiveViewerType.LIVE
    }

    val isLive: Boolean get() = viewerType == LiveViewerType.LIVE
    val isReplay: Boolean get() = viewerType == LiveViewerType.REPLAY
    val isShortClip: Boolean get() = viewerType == LiveViewerType.SHORT_CLIP

    /** Click logs are kept apart by viewer: live logs are primary, replay secondary, short clip tertiary. */
    fun isPrimaryLog(): Boolean = isLive
    fun isSecondaryLog(): Boolean = isReplay
    fun isTertiaryLog(): Boolean = isShortClip

    /** The broadcast or clip id of the URL; 0 when it has none. */
    val liveId: Long =
        (segmentAfter("lives") ?: segmentAfter("replays") ?: segmentAfter("shortclips"))?.toLongOrNull() ?: 0L

    /** The page's own id: the broadcast's or the clip's. */
    val viewerId: Long get() = liveId
    val broadcastId: Long? get() = liveId.takeUnless { isShortClip }
    val shortClipId: Long? get() = liveId.takeIf { isShortClip }

    /** A short clip named in the parameters of a broadcast's URL. */
    val paramShortClipId: String? get() = param("shortClipId") ?: param("shortclipId")
    val clipId: String? get() = shortClipId?.toString() ?: paramShortClipId

    /** The external service that opened the viewer; null in the portal's own viewer. */
    val externalServiceId: String? get() = segmentAfter("externals")
    val isFromShortClip: Boolean get() = isBackFromReplay || param("fromShortClip") == "true"

    val productId: String? get() = param("productId")
    val opt: String? get() = param("opt")
    val extraParams: String? get() = param("extraParams")
    val esuk: String? get() = param("esuk")
    val esun: String? get() = param("esun")
    val trCode: String? get() = param("tr")
    val swipeId: String? get() = param("swipeId")
    val fm: String? get() = param("fm")
    val sn: String? get() = param("sn")
    val ea: String? get() = param("ea")
    val hasFmSnEa: Boolean get() = !fm.isNullOrEmpty() && !sn.isNullOrEmpty() && !ea.isNullOrEmpty()

    /** The latency the URL asks of a live ("low"), the resolution to start with, and the start time (`t`, seconds). */
    val latency: String? get() = param("latency")
    val resolution: Int? get() = param("resolution")?.toIntOrNull()
    val startTime: Long get() = param("t")?.toLongOrNull() ?: 0L
    val hasStartTime: Boolean get() = param("t")?.toLongOrNull() != null

    /** The duration filter that the URL gives the pager's list. */
    val durationOption: String? get() = param("durationOption")

    /** A replay opened back from a short clip stays on its page: a swipe would lose the way back. */
    val isSwipeBlocked: Boolean get() = isFromShortClip

    fun isFeatureDisabled(feature: ViewerFeature): Boolean =
        param("disabledFeatures")?.split(',')?.contains(feature.key) == true

    /** The same request for another broadcast: the id in the URL is replaced. */
    fun withLiveId(id: Long): String {
        val index = segments.indexOfFirst { it == "lives" || it == "replays" || it == "shortclips" }
        if (index < 0 || index + 1 >= segments.size) return url
        val path = segments.toMutableList().apply { this[index + 1] = id.toString() }
        return uri.buildUpon().path(path.joinToString("/", prefix = "/")).build().toString()
    }

    fun getViewerUrl(): String = url

    /** A request without a URL or without the id of what to show can't open a page. */
    /** What the `noti` parameter asks of the channel alarm. */
    val notificationStatus: NotificationStatus get() = NotificationStatus.from(param("noti"))

    /** Drops the query parameter [key] from the URL, once it has been acted on. */
    fun removeParameter(key: String) {
        url = uri.removeQueryParameter(key).toString()
    }

    /** The search key the viewer was reached with, sent with the page view. */
    val srk: String? get() = param(ViewerConstants.SRK_PARAM)

    /** The highlight of a replay's index to start at (used once, then removed). */
    val highlightIndex: Int? get() = param(ViewerConstants.INDEX_PARAM)?.toIntOrNull()

    /** The page should open in landscape (used once, then removed). */
    val isLandscapeRequested: Boolean get() = param("isLandscape") == "true"
    /** A page shown before it is selected plays this preview video. */
    val previewVid: String? get() = param("previewVid")
    val isPreview: Boolean get() = param("isPreview") == "true"
    val shortClipUrl: String? get() = param("shortClipUrl")
    val isRecommendVisible: Boolean? get() = param("isRecommendVisible")?.toBoolean()
    /** The recommend icon's message, shown as its tooltip. */
    val recommendMessage: String? get() = param("recommendMessage")
    /** A live related to the one the viewer came from (an extension of it). */
    val isRelatedLive: Boolean get() = param("isRelatedLive") == "true"
    val landscapeBgUrl: String? get() = param("landscapeBgUrl")
    val standbyImageUrl: String? get() = param("standbyImageUrl")

    /** This page's LCS log request: the viewer URL, sent to the phase's LCS server. */
    fun makeLcsRequestInfo(reason: FailReason): RequestLcsInfo =
        RequestLcsInfo(url, referrerCode, "", "${ServiceUrls.lcsServer}m?u=${Uri.encode(url)}", reason)

    fun isInvalid(): Boolean = url.isBlank() || liveId == 0L

    fun toLogString(): String =
        "viewerType=${viewerType.viewerType}, liveId=$liveId, externalServiceId=$externalServiceId, url=$url"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(viewerTypeCode)
        dest.writeString(entryCode)
        dest.writeString(sourceCode)
        dest.writeString(referrerCode)
        dest.writeInt(if (isBackFromReplay) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CalreDexViewerRequestInfo> {
        override fun createFromParcel(source: Parcel) = CalreDexViewerRequestInfo(
            source.readString().orEmpty(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt() == 1
        )

        override fun newArray(size: Int): Array<CalreDexViewerRequestInfo?> = arrayOfNulls(size)
    }
}
