/*
 * Builds and rewrites viewer URLs from the shared viewer configuration and a request info object.
 * String extensions append fixed query parameters in a set order, and the external-viewer
 * parameters are added last. The live-end URL is built from a scheme URI: its type parameter picks
 * a live or replay address, and its other parameters are carried over. The cart and product-detail
 * builders attach identifiers and serialized return parameters. Several builders catch any
 * Throwable, log it, and fall back to the input URL, null or an empty string.
 */
package app.url

import android.net.Uri

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendSessionId
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendSwipeId
import com.navercorp.android.selective.livecommerceviewer.tools.extension.emptyIfNull
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType

import logging.Logger

import params.CartExtras
import params.CartExtrasParam
import params.ReturnParams

object CalreDexViewerUrlMaker {
    private val TAG: String = CalreDexViewerUrlMaker::class.java.simpleName

    /**
     *  외부 뷰어일 때 esuk, esun 쿼리파람을 추가한다.
     */
    fun String.appendExternalParams(): String {
        val requestInfo = ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo
        // Both conditions must hold. An internal viewer, or a missing request info, returns the
        // string untouched.
        return if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer() || requestInfo == null) {
            this
        } else {
            this.appendQueryParameter("esuk", requestInfo.esuk)
            .appendQueryParameter("esun", requestInfo.esun)
        }
    }

    /**
     *  쇼라 전시관 조립 url 2
     */
    fun String.makeShortClipUrl(): String {
        // Without request info nothing is appended at all, not even fm and sn.
        val requestInfo = ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo
            ?: return this

        // 1. "fm=calredex&sn=shortclip" 2. swipeId 3. appendExternalParams
        return this.appendQueryParameter("fm", "calredex")
        .appendQueryParameter("sn", "shortclip")
        .appendSwipeId(requestInfo)
        .appendExternalParams()
    }

    /**
     * uri 로부터 라이브 종료 url 을 조립한다.
     */
    fun makeLiveEndUrl(uri: Uri): String? {
        // Any failure makes the result null rather than a partial URL. This includes a non-numeric
        // last path segment in makeLiveEndPath. If the type is neither lives nor replays, the path
        // is empty and the result starts with "?".
        return try {
            makeLiveEndPath(uri) + "?" + getQueryWithoutType(uri)
        } catch (tr: Throwable) {
            Logger.e(TAG, "CalreDexSchemeManager > makeLiveEndUrlFromUri(): uri=$uri, ==> ", tr)
            null
        }
    }

    private fun makeLiveEndPath(uri: Uri): String {
        return when (uri.getQueryParameter("type")) {
            "lives" -> {
                // A missing last segment falls back to id 0. A non-numeric one throws, and
                // makeLiveEndUrl catches it.
                val liveId = uri.lastPathSegment?.toLong() ?: 0L
                ServiceUrls.getLiveUrl(liveId)
            }
            "replays" -> {
                val replayId = uri.lastPathSegment?.toLong() ?: 0L
                ServiceUrls.getReplayUrl(replayId)
            }
            else -> ""
        }
    }

    private fun getQueryWithoutType(uri: Uri): String {

        // Splits the query on "&" and drops every parameter whose key is exactly "type". For
        // example, "type=lives&a=1&b=2" becomes "a=1&b=2". A null query, or one holding only type
        // parameters, yields "".
        return uri.query?.split("&")?.filter {
            val pair = it.split("=")
            pair[0] != "type"
        }?.reduceOrNull { acc, param ->
            "$acc&$param"
        } ?: ""
    }


    /**
     * Adds cartFrom and a serialized extras parameter to the given URL. If parsing or serializing
     * throws, the original url is returned unchanged.
     */
    fun makeCartUrlWithQueryParams2(url: String, viewerRequestInfo: CalreDexViewerRequestInfo): String {
        Logger.d(
            TAG, "데이터확인 CalreDexViewerUrlMaker > makeCartUrlWithQueryParams > viewerRequestInfo = ${viewerRequestInfo.toLogString()}," +
                    " viewerRequestInfo.getShortClipId() = ${viewerRequestInfo.shortClipId}," +
                    " viewerRequestInfo.getParamShortClipId() = ${viewerRequestInfo.paramShortClipId}"
        )
        return try {
            // The parameters are appended to any query already on the url.
            Uri.parse(url).buildUpon().apply {

                // 1. cartFrom=s_{liveId} 2. extras
                appendQueryParameter(
                    "cartFrom",
                    if (viewerRequestInfo.isShortClip) "s_${viewerRequestInfo.liveId}"
                    else "b_${viewerRequestInfo.liveId}"
                )

                // Null productId, opt and extraParams become empty strings. The whole CartExtras
                // object is packed into the single extras value.
                appendQueryParameter(
                    "extras",
                    CartExtrasParam(
                        CartExtras(
                            liveId = viewerRequestInfo.liveId.toString(),
                            liveViewerType = LiveViewerType.from(viewerRequestInfo.viewerType.name),
                            externalServiceId = ShoppingLiveViewerSdkConfigsManager.externalServiceId,
                            externalServiceType = ShoppingLiveViewerSdkConfigsManager.externalServiceType,
                            shortClipId = viewerRequestInfo.clipId,
                            productId = viewerRequestInfo.productId ?: "",
                            opt = viewerRequestInfo.opt ?: "",
                            extraParams = viewerRequestInfo.extraParams ?: "",
                            returnParams = ReturnParams.from(viewerRequestInfo).toQueryString()
                        )
                    ).toQueryValue()
                )

                Logger.d(TAG, "데이터확인 CalreDexViewerUrlMaker > makeCartUrlWithQueryParams() : uriBuilder.toString()=${this}")
            }.toString()
        } catch (tr: Throwable) {
            Logger.e(TAG, "데이터확인 CalreDexViewerUrlMaker > makeCartUrlWithQueryParams() ==> " , tr)
            url
        }
    }

    fun String.makeExternalViewerUrl2(externalServiceId: String): String {
        return try {
            val uri = Uri.parse(this)
            val scheme = uri.scheme
            val host = uri.host
            val path = uri.path
            val query = uri.query

            val replaceUrl = StringBuilder().apply {
                append("$scheme://$host")
                append("/externals")
                append("/$externalServiceId") // new Path
                append(path)
                append("?$query")
            }.toString()

            replaceUrl
        } catch (tr: Throwable) {
            Logger.e(TAG, "${TAG} > makeExternalViewerUrl() 실패 > url=$this > message=${tr.message}", tr)
            // On a parse failure the string is returned as given.
            this
        }
    }


    /**
     * 상품상세2 조립
     */
    fun makeProductBridgeUrl(
        isPlace: Boolean,
        url: String?,
        requestInfo: CalreDexViewerRequestInfo
    ): String {
        var productBridgeUrl = url

        Logger.d(
            TAG, "데이터확인 CalreDexViewerUrlMaker > makeProductBridgeUrlWithQueryParams > 서버 응답값 productBridgeUrl = $url," +
                    " viewerRequestInfo = ${requestInfo.toLogString()}," +
                    " viewerRequestInfo.getShortClipId() = ${requestInfo.shortClipId}," +
                    " viewerRequestInfo.getParamShortClipId() = ${requestInfo.paramShortClipId}"
        )

        // A null or whitespace-only URL yields "" rather than a URL carrying only the added
        // parameters.
        if (productBridgeUrl == null || productBridgeUrl.isBlank()) return ""

        // 쿼리파람 externalServiceId 를 추가해준다.
        // 1. externalServiceId 2. returnParams
        return if (isPlace) {
            // The value is passed through emptyIfNull before being appended.
            productBridgeUrl = productBridgeUrl.appendQueryParameter(
                "externalServiceId",
                ShoppingLiveViewerSdkConfigsManager.externalServiceId.emptyIfNull()
            ).appendReturnParams(requestInfo)
                .appendSessionId()

            Logger.d(
                TAG,
                "데이터확인 CalreDexViewerUrlMaker > makeProductBridgeUrlWithQueryParams > isPlace()=true, 쿼리파람 추가 최종상품상세 productBridgeUrl = $productBridgeUrl"
            )
            productBridgeUrl
        } else {
            // 쿼리파람 externalServiceId, isNewWindow=true, hasHeader=false 를 추가해준다.
            // 1. externalServiceId 2. isNewWindow=true 3. hasHeader=false 4. returnParams
            productBridgeUrl = productBridgeUrl.appendQueryParameter(
                "externalServiceId",
                ShoppingLiveViewerSdkConfigsManager.externalServiceId.emptyIfNull()
            ).appendQueryParameter("isNewWindow", "true")
                .appendQueryParameter("hasHeader", "false")
                .appendReturnParams(requestInfo)
                .appendSessionId()

            Logger.d(
                TAG,
                "데이터확인 CalreDexViewerUrlMaker > makeProductBridgeUrlWithQueryParams > isPlace()=false, 쿼리파람 추가 최종상품상세 productBridgeUrl = $productBridgeUrl"
            )
            productBridgeUrl
        }
    }


    private fun String.appendReturnParams(requestInfo: CalreDexViewerRequestInfo): String {
        return try {
            // The return parameters are serialized into one query value through Uri.Builder.
            Uri.parse(this).buildUpon().appendQueryParameter("returnParams", ReturnParams.from(requestInfo).toQueryString())
                .toString()
        } catch (tr: Throwable) {
            // If the builder throws, the URL is kept without returnParams. The caller still goes
            // on to append the session id.
            this
        }
    }

}
