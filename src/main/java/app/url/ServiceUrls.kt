/*
 * Builds the server and page URLs the viewer uses and picks each one at read time. Every getter
 * calls selectByPhase on the mutable currentPhase, so changing the phase takes effect on the next
 * read and needs no re-initialisation. When ShoppingLiveViewerSdkConfigsManager.isExternalViewer()
 * is true, the live, replay, short-clip and API path bases switch to ExternalServiceUrls. The
 * local*Url overrides replace the phase choice for the API, ACE, LCS, thumbnail, notify and
 * collector servers. The page builders append an id and a fixed suffix to one of these bases.
 */
package app.url

import android.net.Uri
import logging.Logger
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.BuildEnvironment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameterIfNotEmpty
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isHttpUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.startsWithHttp

object ServiceUrls {
    private val TAG = ServiceUrls::class.java.simpleName
    /**
     * Global mutable phase, REAL until something assigns it. It is read by selectByPhase,
     * isRealServer and every getter built on them, so all URLs follow the latest assignment.
     */
    var currentPhase = BuildEnvironment.REAL

    //region Domain & Base
    const val portalDomain = "p.example"
    const val httpsScheme = "https://"
    internal const val calreDexDomain = "calredex.p.example"
    const val portalHomeUrl = "https://p.example"
    fun toHttpsUrl(url: String) =
        if (url.isHttpUrl) when (url.startsWithHttp()) {
            true -> url.replaceRange(0, 7, httpsScheme)
            false -> url
        } else httpsScheme + url

    /**
     * Computed on every read, so it reflects any later change to currentPhase.
     */
    val isRealServer: Boolean
        get() = currentPhase == BuildEnvironment.REAL

    fun resolveUrl(url: String): String {
        val host = Uri.parse(url).host
        // Compares the last 9 characters of the host, the length of portalDomain, so
        // "calredex.p.example" matches. A URL with no parseable host gives null here and
        // counts as not a portal URL.
        val isPortalDomainUrl = host?.takeLast(9) == portalDomain
        return when {
            ShoppingLiveViewerSdkConfigsManager.isExternalViewer() && !isPortalDomainUrl -> url
            else -> toHttpsUrl(url)
        }
    }

    /**
     * Web-page base for replays. It is the phase's calredex "/replays/" URL ending in a slash, so
     * getReplayUrl can append the id directly.
     */
    private val replayBaseUrl
        get() = when {
            ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.replayBaseUrl
            else -> selectByPhase(devReplaysUrl, qaReplaysUrl, qa2ReplaysUrl, betaReplaysUrl, stageReplaysUrl, realReplaysUrl)
        }
    private val replayApiUrl get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.replayApiUrl
        else -> appBaseUrl + "/replays/"
    }

    private val shortClipBaseUrl get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.shortClipBaseUrl
        else -> selectByPhase(devShortclipsUrl, qaShortclipsUrl, qa2ShortclipsUrl, betaShortclipsUrl, stageShortclipsUrl, realShortclipsUrl)
    }

    private val shortClipApiUrl get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.shortClipApiUrl
        else -> appBaseUrl + "/shortclips/"
    }
    /**
     * Web base ending in "/", so callers append paths without a leading slash, as
     * creatorPromotionCheckUrl does.
     */
    internal val webBaseUrl get() = selectByPhase(devWebUrl, qaWebUrl, qa2WebUrl, betaWebUrl, stageWebUrl, realWebUrl)

    /**
     * App host without a trailing slash; every caller adds a path beginning with "/".
     */
    internal val appBaseUrl get() = selectByPhase(devAppUrl, qaAppUrl, qa2AppUrl, betaAppUrl, stageAppUrl, realAppUrl)

    /**
     * DEV, QA and QA2 use the dev APIs host; BETA, STAGE and REAL use apisUrl.
     */
    private val apisBaseUrl get() = selectByPhase(devApisUrl, devApisUrl, devApisUrl, apisUrl, apisUrl, apisUrl)

    /**
     * Yields fenviRiaPath for all six phases.
     */
    private val fenviRiaPathValue get() = selectByPhase(fenviRiaPath, fenviRiaPath, fenviRiaPath, fenviRiaPath, fenviRiaPath, fenviRiaPath)

    private val livesBaseUrl get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.livesBaseUrl
        else -> selectByPhase(devLivesUrl, qaLivesUrl, qa2LivesUrl, betaLivesUrl, stageLivesUrl, realLivesUrl)
    }

    private val livesApiUrl get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.livesApiUrl
        else -> appBaseUrl + "/lives/"
    }

    /**
     * Path appended to apisBaseUrl in apiUrl. An external viewer swaps only this path, while the
     * host still comes from the phase.
     */
    private val apiPath get() = when {
        ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> ExternalServiceUrls.apiPath
        else -> fenviRiaPathValue
    }

    /**
     * Has no else branch, so it compiles only while these six branches cover every
     * BuildEnvironment value. Adding a phase therefore forces an update here and in the three
     * *ForPhase builders.
     */
    fun selectByPhase(
        dev: String,
        qa: String,
        qa2: String,
        beta: String,
        stage: String,
        real: String
    ): String = when (currentPhase) {
        BuildEnvironment.DEV -> dev
        BuildEnvironment.QA -> qa
        BuildEnvironment.QA2 -> qa2
        BuildEnvironment.BETA -> beta
        BuildEnvironment.STAGE -> stage
        BuildEnvironment.REAL -> real
    }
    //endregion

    //region API Server
    val apiUrl: String get() = localApiUrl ?: (apisBaseUrl + apiPath)

    /** A server on this machine that takes the viewer API's calls in place of the phase's (runs and tests); null keeps the phase's. */
    var localApiUrl: String? = null

    /** Likewise for the click-log (ACE), page-log (LCS), thumbnail, notification-setting and collector servers. */
    var localAceUrl: String? = null
    var localLcsUrl: String? = null
    var localThumbnailUrl: String? = null
    var localNotifyUrl: String? = null
    var localCollectorUrl: String? = null

    private const val devApisUrl = "http://dev.apis.p.example/"
    private const val apisUrl = "https://apis.p.example/"
    //endregion

    //region View API
    val viewApiServer
        get() =
            selectByPhase(
                devViewApi,
                qaViewApi,
                qa2ViewApi,
                betaViewApi,
                stageViewApi,
                realViewApi
        )
    private const val devViewApi = "dev-view-api"
    private const val qaViewApi = "qa-view-api"
    private const val qa2ViewApi = "qa2-view-api"
    private const val betaViewApi = "beta-view-api"
    private const val stageViewApi = "stage-view-api"
    private const val realViewApi = "real-view-api"
    //endregion

    //region Live API
    val liveApiServer
        get() = selectByPhase(
            devLiveApi,
            qaLiveApi,
            qaLiveApi,
            betaLiveApi,
            stageLiveApi,
            realLiveApi
        )
    private const val devLiveApi = "dev-live-api"
    private const val qaLiveApi = "qa-live-api"
    private const val stageLiveApi = "stage-live-api"
    private const val betaLiveApi = "beta-live-api"
    private const val realLiveApi = "real-live-api"
    //endregion

    //region Internal API
    val internalApiServer
        get() = selectByPhase(
            devInternalApi,
            qaInternalApi1,
            qaInternalApi2,
            stageInternalApi1,
            stageInternalApi2,
            realInternalApi
        )

    private const val devInternalApi = "dev-internal-api"
    private const val qaInternalApi1 = "qa-internal-api"
    private const val qaInternalApi2 = "qa-internal-api"
    private const val stageInternalApi1 = "stage-internal-api"
    private const val stageInternalApi2 = "stage-internal-api"
    private const val realInternalApi = "real-internal-api"
    //endregion

    //region ACE Server
    val aceApiServer
        get() = localAceUrl ?: selectByPhase(
            alphaAceUrl,
            alphaAceUrl2,
            alphaAceUrl3,
            alphaAceUrl3,
            alphaAceUrl3,
            aceUrl
        )
    private const val alphaAceUrl = "https://alpha-ace.p.example"
    private const val alphaAceUrl2 = "https://alpha-ace.p.example"
    private const val alphaAceUrl3 = "https://alpha-ace.p.example"
    private const val aceUrl = "https://ace.p.example"
    //endregion

    //region LCS Server
    val lcsServer get() =
        localLcsUrl ?: selectByPhase(
            alphaLcsUrl,
            alphaLcsUrl2,
            alphaLcsUrl3,
            alphaLcsUrl3,
            alphaLcsUrl3,
            lcsUrl
        )
    private const val alphaLcsUrl = "https://alpha-lcs.p.example/"
    private const val alphaLcsUrl2 = "https://alpha-lcs.p.example/"
    private const val alphaLcsUrl3 = "https://alpha-lcs.p.example/"
    private const val lcsUrl = "https://lcs.p.example/"
    //endregion

    //region Collector
    val collectorUrl
        get() = localCollectorUrl ?: selectByPhase(
            devCollectorHost,
            qaCollectorHost,
            qaCollectorHost,
            stageCollectorHost,
            stageCollectorHost,
            collectorHost
        )
    private const val devCollectorHost = "https://dev-groostar-collector.io.p.example"
    private const val qaCollectorHost = "https://qa-groostar-collector.io.p.example"
    private const val stageCollectorHost = "https://stage-groostar-collector.io.p.example"
    private const val collectorHost = "https://groostar-collector.io.p.example"
    //endregion

    // 라이브 쇼핑 어플리케이션 주소
    val webServer: String
        get() = selectByPhase(
            devWebUrl,
            qaWebUrl,
            qa2WebUrl,
            betaWebUrl,
            stageWebUrl,
            realWebUrl
        )
    private const val devWebUrl = "https://dev.calredex.p.example/"
    private const val qaWebUrl = "https://qa.calredex.p.example/"
    private const val qa2WebUrl = "https://qa2.calredex.p.example/"
    private const val betaWebUrl = "https://beta.calredex.p.example/"
    private const val stageWebUrl = "https://stage.calredex.p.example/"
    private const val realWebUrl = "https://calredex.p.example/"

    private const val devAppUrl = "https://dev-app.calredex.p.example"
    private const val qaAppUrl = "https://qa-app.calredex.p.example"
    private const val qa2AppUrl = "https://qa2-app.calredex.p.example"
    private const val betaAppUrl = "https://beta-app.calredex.p.example"
    private const val stageAppUrl = "https://stage-app.calredex.p.example"
    private const val realAppUrl = "https://app.calredex.p.example"

    /**
     * localThumbnailUrl overrides the phase choice. DEV, QA and QA2 use the beta thumbnail host;
     * BETA, STAGE and REAL use thumbnailUrl.
     */
    val thumbnailServer
        get() = localThumbnailUrl ?: selectByPhase(
        betaThumbnailUrl,
        betaThumbnailUrl,
        betaThumbnailUrl,
        thumbnailUrl,
        thumbnailUrl,
        thumbnailUrl
    )
    private const val betaThumbnailUrl = "https://beta.ssl.thumb.p.example/dthumb"
    private const val thumbnailUrl = "https://thumb.p.example/dthumb"

    //region PUSH URL
    val notifyServer
        get() = localNotifyUrl ?: selectByPhase(
            devNotifyUrl,
            testNotifyUrl,
            testNotifyUrl,
            stgNotifyUrl,
            stgNotifyUrl,
            mobileNotifyUrl
        )
    private const val devNotifyUrl = "https://dev-notify.p.example/"
    private const val testNotifyUrl = "https://test-notify.p.example/"
    private const val stgNotifyUrl = "https://stg-notify.p.example/"
    private const val mobileNotifyUrl = "https://m.notify.p.example/"
    //endregion

    //region 구매 URL
    val payJoinUrl
        get() = selectByPhase(
            devJoinUrl,
            devJoinUrl,
            devJoinUrl,
            joinUrl,
            joinUrl,
            joinUrl
        )
    private const val devJoinUrl = "https://dev-m.pay.p.example/mobile/join?url=https%3A%2F%2Fm.pay.p.example%2Fmobile%2Fagree%3Furl%3Dhttps%253A%252F%252Fnew-m.pay.p.example%252F"
    private const val joinUrl = "https://m.pay.p.example/mobile/join?url=https%3A%2F%2Fm.pay.p.example%2Fmobile%2Fagree%3Furl%3Dhttps%253A%252F%252Fnew-m.pay.p.example%252F"

    // 스토어 - 장바구니 담기
    val cartUrl
        get() = selectByPhase(
            testCartUrl,
            testCartUrl,
            testCartUrl,
            mobileCartUrl,
            mobileCartUrl,
            mobileCartUrl
        )
    private const val testCartUrl = "https://test-m.shopping.p.example/cart"
    private const val mobileCartUrl = "https://m.shopping.p.example/cart"
    //endregion

    // 그루스타 생성
    const val ownerRegistUrl = "https://ips.smartstore.p.example/owner/regist"

    // 명예훼손 공지
    const val honorNoticeUrl = "https://inoti.p.example/postStop/main?notice=honorNotice"

    // 크리에이터 인증 게시물 생성
    val creatorPromotionCheckUrl: String get() = webBaseUrl + "creatorPromotionCheck"

    //region 다시보기, 숏클립 URL
    internal fun getLiveUrl(liveId: Long) = livesBaseUrl + liveId
    internal fun getAboutUrl(replayId: Long) = replayApiUrl + replayId + "/about"
    internal fun getLiveAboutUrl(liveId: Long) = livesApiUrl + liveId + "/about"
    internal fun getLiveUrlForPhase(liveId: Long, serverPhase: BuildEnvironment) = when (serverPhase) {
        BuildEnvironment.DEV -> devLivesUrl
        BuildEnvironment.QA -> qaLivesUrl
        BuildEnvironment.QA2 -> qa2LivesUrl
        BuildEnvironment.BETA -> betaLivesUrl
        BuildEnvironment.STAGE -> stageLivesUrl
        BuildEnvironment.REAL -> realLivesUrl
    } + liveId

    internal fun getLiveFaqUrl(liveId: Long) = livesApiUrl + liveId + "/qna?tab=faq"
    internal fun getLiveRealtimeQnaUrl(liveId: Long) = livesApiUrl + liveId + "/qna?tab=realtime"
    internal fun getLiveIntroUrl(liveId: Long) = livesApiUrl + liveId + "/about?tab=intro"
    internal fun getLiveNoticeUrl(liveId: Long) = livesApiUrl + liveId + "/about?tab=notice"
    internal fun getCouponUrl(liveId: Long) = livesApiUrl + liveId + "/coupon"
    internal fun getChatGuideUrl(liveId: Long) = livesApiUrl + liveId + "/chat-guide"
    internal fun isLiveBridgeUrl(url: String?): Boolean {
        return url?.let {
            try {
                val segments = Uri.parse(url).pathSegments
                segments.size == 2 && segments.last() == "livebridge"
            } catch (t: Throwable) {
                Logger.e(TAG, "$TAG > $url > message:${t.message}", t)
                false
            }
        } ?: false
    }

    internal fun getReplayUrl(replayId: Long): String = replayBaseUrl + replayId
    internal fun getReplayUrlForPhase(replayId: Long, serverPhase: BuildEnvironment) = when (serverPhase) {
        BuildEnvironment.DEV -> devReplaysUrl
        BuildEnvironment.QA -> qaReplaysUrl
        BuildEnvironment.QA2 -> qa2ReplaysUrl
        BuildEnvironment.BETA -> betaReplaysUrl
        BuildEnvironment.STAGE -> stageReplaysUrl
        BuildEnvironment.REAL -> realReplaysUrl
    } + replayId
    internal fun getPromotionsUrl(itemId: Long, isLive: Boolean) = (if(isLive) livesApiUrl else replayApiUrl) + itemId + "/promotions"
    /**
     * promotionId is appended as given, without encoding.
     */
    internal fun getPromotionWinnerUrl(itemId: Long, promotionId: String, isLive: Boolean) = (if(isLive) livesApiUrl else replayApiUrl) + itemId + "/promotion-winner/" + promotionId
    internal fun getFaqUrl(replayId: Long) = replayApiUrl + replayId + "/qna?tab=faq"
    internal fun getRealtimeQnaUrl(replayId: Long) = replayApiUrl + replayId + "/qna?tab=realtime"

    private const val devLivesUrl = "https://dev.calredex.p.example/lives/"
    private const val qaLivesUrl = "https://qa.calredex.p.example/lives/"
    private const val qa2LivesUrl = "https://qa2.calredex.p.example/lives/"
    private const val betaLivesUrl = "https://beta.calredex.p.example/lives/"
    private const val stageLivesUrl = "https://stage.calredex.p.example/lives/"
    private const val realLivesUrl = "https://calredex.p.example/lives/"

    private const val devReplaysUrl = "https://dev.calredex.p.example/replays/"
    private const val qaReplaysUrl = "https://qa.calredex.p.example/replays/"
    private const val qa2ReplaysUrl = "https://qa2.calredex.p.example/replays/"
    private const val stageReplaysUrl = "https://stage.calredex.p.example/replays/"
    private const val betaReplaysUrl = "https://beta.calredex.p.example/replays/"
    private const val realReplaysUrl = "https://calredex.p.example/replays/"

    private const val fenviRiaPath = "selectiveApp/live_commerce/"
    //endregion

    //region 숏클립 URL
    private const val devShortclipsUrl = "https://dev.calredex.p.example/shortclips/"
    private const val qaShortclipsUrl = "https://qa.calredex.p.example/shortclips/"
    private const val qa2ShortclipsUrl = "https://qa2.calredex.p.example/shortclips/"
    private const val stageShortclipsUrl = "https://stage.calredex.p.example/shortclips/"
    private const val betaShortclipsUrl = "https://beta.calredex.p.example/shortclips/"
    private const val realShortclipsUrl = "https://calredex.p.example/shortclips/"

    /**
     * External viewers get ExternalServiceUrls.shortClipBaseUrl; otherwise it is the phase's web
     * short-clip page, ending in "/", plus the id.
     */
    fun getShortClipUrl(shortClipId: Long): String = shortClipBaseUrl + shortClipId

    fun getShortClipUrlForPhase(shortClipId: Long, serverPhase: BuildEnvironment) = when (serverPhase) {
        BuildEnvironment.DEV -> devShortclipsUrl
        BuildEnvironment.QA -> qaShortclipsUrl
        BuildEnvironment.QA2 -> qa2ShortclipsUrl
        BuildEnvironment.BETA -> betaShortclipsUrl
        BuildEnvironment.STAGE -> stageShortclipsUrl
        BuildEnvironment.REAL -> realShortclipsUrl
    } + shortClipId

    fun getShortClipProductsUrl (shortClipId: Long, trackTraceId: String? = null): String {
        val baseUrl = selectByPhase(
            devAppUrl + "/shortclips/",
            qaAppUrl + "/shortclips/",
            qa2AppUrl + "/shortclips/",
            betaAppUrl + "/shortclips/",
            stageAppUrl + "/shortclips/",
            realAppUrl + "/shortclips/"
        ) + shortClipId + "/products"
        return when {
            trackTraceId.isNullOrBlank() -> baseUrl
            else -> baseUrl.appendQueryParameter("tr", trackTraceId)
        }
    }

    fun getCommentsUrl(
        shortClipId: Long,
        sCommentNo: String = ""
    ): String {
        val baseUrl = when {
            ShoppingLiveViewerSdkConfigsManager.isExternalViewer() -> {
                appBaseUrl + "/externals/" + ShoppingLiveViewerSdkConfigsManager.externalServiceId + "/shortclips"
            }
            else -> shortClipApiUrl.removeSuffix("/")
        } + "/" + shortClipId + "/comments"

        return baseUrl.appendQueryParameterIfNotEmpty("sCommentNo", sCommentNo)
    }

    fun getAgreementUrl(streamKey: Long) = appBaseUrl + "/agreement/" + streamKey
    //endregion
}
