/*
 * Holds one broadcast's live information as an immutable value and answers the viewer's questions
 * about it: which products to expose, which banner link to open, whether video, stand-by video or
 * playback may play, and where products are exposed. The product list is externalProducts or
 * shoppingProducts depending on the SDK config, and countProducts, hasProducts, hasOnSaleProduct
 * and getExposedProducts all read it through getExposableProducts. Nothing mutates: the with
 * methods and updateProductsFromSession return data class copies, so a caller must keep the
 * returned instance. withStatus fills status only while it is null, while withLiveInfo replaces it
 * from the session.
 */
package fenviria.viewer.liveinfo

import android.content.Context
import android.net.Uri
import app.live.session.ProductDataItem
import app.live.session.CalreDexSessionIoBroadcastResult
import app.url.ServiceUrls
import app.url.CalreDexViewerUrlMaker
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieTask
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.BroadcastInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.getDefaultBannerUrl
import com.navercorp.android.selective.livecommerceviewer.data.live.model.isLive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrBlankOrLiteralNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.loadLottieAnimationsFromRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.loadLottieAnimationsFromUrls
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeInfo
import externalproduct.ExternalProductResult
import externalproduct.CalreDexProductResult
import live.product.shortform.LiveInfoProvider
import live.product.shortform.ZaltaNiaStatus
import live.product.shortform.ProductDetail
import logging.Logger
import resources.ChatStrings

/**
 * Every field is nullable, so the checks below treat a missing value as false or empty rather than
 * failing; the class serves the viewer as both LiveInfoProvider and LoungeInfo.
 */
data class LiveInfoResult(
    val broadcastType: BroadcastType?,
    val broadcasterId: String?,

    val customLandingName: String?,
    val customLandingUrl: String?,
    val endDate: String?,
    val expectedStartDate: String?,
    val id: Long?,
    val itemCount: Int?,
    val presetting: Boolean?,
    val redirectUrl: String?,
    val serviceId: String?,
    val standByImage: String?,

    val nickname: String?,
    val startDate: String?,
    val statUniqueId: String?,
    val status: BroadcastState?,
    val streamSeq: Long?,
    val title: String?,
    val vid: String?,

    val shoppingProducts: List<CalreDexProductResult>?,

    val broadcastEndUrl: String?,
    val broadcastReplayEndUrl: String?,
    val displayType: DisplayType?,
    val broadcastBanner: BroadcastInfo?,

    val profileUrl: String?,
    val broadcastGroupId: Long?,
    val broadcasterEndUrl: String?,
    val playback: String?,
    val videoSaved: Boolean?,
    val arActive: Boolean?,
    val exposeBrandDay: Boolean?,

    val brandDayUrl: String?,
    val backgroundImageUrl: String?,
    val landscapeMode: Boolean?,
    val standByVid: String?,
    val dtPollingIntervalInMillis: Long?,
    val broadcastOwnerId: Long?,
    val externalProducts: List<ExternalProductResult>?,
    val externalServiceIds: List<String>?,
    val productExposeType: ProductExposeType?,
    val productExposeArea: ProductExposeArea?,
    val lounge: Boolean?,
    val likeEffectIconUrls: List<String>?
) : LiveInfoProvider, LoungeInfo {

    companion object {
        private val TAG: String = LiveInfoResult::class.java.simpleName
    }

    // The title comes from the banner, not from the title field; no banner gives null.
    override fun getBroadcastTitle(): String? {
        return broadcastBanner?.title
    }

    override fun getExposableProducts(): List<ProductDetail> {
        // The config flag picks the source list with no fallback; if external exposure is on and
        // externalProducts is null, an empty list is returned even when shoppingProducts has
        // items.
        return if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            externalProducts
        } else {
            shoppingProducts
        } ?: mutableListOf()
    }

    // Null when there is no banner or it has no image; otherwise the banner image converted for
    // the requested thumbnail type.
    override fun getThumbnailUrl(thumbnailType: ThumbnailType): String? {
        return broadcastBanner?.imageUrl?.toThumbnailUrl(thumbnailType)
    }

    override fun getBannerUrl(viewerRequestInfo: CalreDexViewerRequestInfo?): String {

        // Starts empty, so every path gives an empty string rather than null when there is no
        // banner or default URL.
        var updatedBannerUrl = ""
        // With no request info, the default banner URL is returned as is, with no tr parameter and
        // no bridge URL; no banner gives an empty string.
        if (viewerRequestInfo == null) {
            // This is only a warning; the call still returns the plain default banner URL.
            Logger.w(
                TAG,
                "$TAG > getBannerUrl > message=viewerRequestInfo is Null"
            )

            broadcastBanner?.let {
                updatedBannerUrl = it.getDefaultBannerUrl() ?: ""
            }

            return updatedBannerUrl
        }

        // 외부 클라이언트일 때
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            // An external viewer also gets the plain default banner URL, skipping both the tr
            // parameter and the bridge wrapping, even though request info is present.
            broadcastBanner?.let {
                updatedBannerUrl = it.getDefaultBannerUrl() ?: ""
            }
            return updatedBannerUrl
        }

        // 그 외
        broadcastBanner?.let {
            // For a banner URL such as .../event, the tr parameter is added before wrapping, e.g.
            // .../event?tr=<trCode>. With no banner, an empty target URL is still passed to
            // makeProductBridgeUrl.
            updatedBannerUrl = it.getDefaultBannerUrl()?.appendQueryParameter(
                "tr",
                viewerRequestInfo.trCode
            ) ?: ""
        }

        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            isPlace = false,
            url = updatedBannerUrl,
            requestInfo = viewerRequestInfo
        )
    }

    // Keeps the LiveInfoProvider default unchanged.
    override fun getBannerUrlForRequest(viewerRequestInfo: CalreDexViewerRequestInfo?): String {
        return super.getBannerUrlForRequest(viewerRequestInfo)
    }

    // A null lounge flag means the lounge is off.
    override fun isLoungeEnabled(): Boolean = lounge == true

    override fun isBroadcastLive(): Boolean {
        // Live state is read from the banner through isLive, not from status.
        return broadcastBanner.isLive()
    }

    // video 활성화 여부
    fun isVideoSavedAllowed(): Boolean {
        // This requires a finished status and an explicit videoSaved true; a null videoSaved
        // counts as not allowed.
        return status != null && status.isFinished() && videoSaved == true
    }

    fun isBroadcastGroup(groupBroadcastId: Long?): Boolean {
        // A null group id never matches, even when broadcastGroupId is also null.
        return groupBroadcastId != null && (groupBroadcastId == broadcastGroupId)
    }

    fun isSpecialDisplay(): Boolean {
        // A null displayType or special flag counts as not special.
        return displayType?.isSpecial() ?: false
    }

    fun hasStandByVideo(): Boolean {
        // The stand-by video applies only in stand-by status, outside special display, and with a
        // non-blank standByVid.
        return status?.isStandby() == true && !isSpecialDisplay() && standByVid.isNotNullOrBlank
    }

    // video 활성화 여부
    fun isVideoAllowed(): Boolean {
        // Unlike isVideoSavedAllowed this ignores videoSaved, but it excludes special display; a
        // null status gives false.
        return status?.isFinished() == true && !isSpecialDisplay()
    }

    fun isNotSelectiveService(): Boolean {
        // Any other serviceId, including null, counts as not selective.
        return serviceId != "SELECTIVE"
    }

    fun hasVid(): Boolean {
        // This returns false when vid is null, blank or the literal text null.
        return !vid.isNullOrBlankOrLiteralNull
    }

    fun isNotDisplayed(): Boolean {
        // True whenever the display is not special, including when displayType is null.
        return !isSpecialDisplay()
    }

    fun isLiveWithoutDisplay(): Boolean {
        // On air and not special display; a null status gives false.
        return status?.isOnAir() == true && !isSpecialDisplay()
    }

    override fun getBroadcastSubtitle(): String? {
        return broadcastBanner?.subtitle
    }

    override fun getLiveStatusInfo(): ZaltaNiaStatus? {
        // The broadcast state itself serves as the provider's status.
        return status
    }

    override fun hasDisplayableProducts(): Boolean {
        // A live broadcast counts as having displayable products even with a product count of
        // zero.
        return isBroadcastLive() || (countProducts() > 0)
    }

    override fun hasOnSaleProduct(): Boolean {
        // ExternalProductResult.isOnSale is always false, so with external exposure on this is
        // false whatever the product statuses.
        return getExposableProducts().any { it.isOnSale() }
    }

    fun loadLikeEffectAnimations(context: Context?): List<LottieTask<LottieComposition>>? {
        // A null or empty URL list falls back to the bundled default like effects; a null context
        // gives null on both paths.
        return if (this.likeEffectIconUrls.isNullOrEmpty()) loadLottieAnimationsFromRes(
            context, ChatStrings.AnimationResource.defaultLikeEffects
        )
        else loadLottieAnimationsFromUrls(context, this.likeEffectIconUrls)
    }

    // Example: a blank URL gives false, any URL outside the live page path gives true, and a live
    // page URL gives true only with webview=true.
    fun needShowWebView(toncheonUrl: String?): Boolean {
        if (toncheonUrl.isNullOrBlank()) return false
        val httpsUrl = ServiceUrls.toHttpsUrl(toncheonUrl)
        // Any https URL outside the live path opens in the web view; a live-path URL does so only
        // with webview=true in its query.
        if (!httpsUrl.contains("calredex.naver.com/lives")) return true

        // A parse or query failure is logged and treated as not needing a web view.
        try {
            val uri = Uri.parse(httpsUrl)
            // getQueryParameter gives null when webview is absent, and the match is case
            // sensitive, so a missing value or TRUE falls through to false.
            val value = uri.getQueryParameter("webview")
            if (value == "true") return true
        } catch (th: Throwable) {
            Logger.e(TAG, "$TAG > needShowWebView > httpsUrl=$httpsUrl, message=${th.message}", th)
        }
        return false
    }

    fun isExposedFor(type: String): Boolean {
        // Example: expose type REPLAY with area ONAIR_REPLAY matches both "ONAIR" and "REPLAY";
        // type NONE or null never matches.
        if (ProductExposeType.isExposeType(productExposeType)
            && ProductExposeArea.matchesExposeArea(type, productExposeArea)
        ) {
            return true
        }
        return false
    }

    fun isOnAirReplay(): Boolean {
        // EXPOSE with ONAIR_REPLAY does not count; only the replay-only type does.
        return ProductExposeType.isReplayType(productExposeType)
                && productExposeArea == ProductExposeArea.ONAIR_REPLAY
    }

    /** 상품 갯수 - 판매 방식***********************************************************************/

    override fun hasProducts(): Boolean {
        // Unlike hasDisplayableProducts, a live broadcast with no products gives false here.
        return countProducts() >= 1
    }

    override fun countProducts(): Int {
        // Counts only the list the config flag picks, so the other list's size never counts.
        return getExposableProducts().size
    }

    override fun getExposedProducts(): List<ProductDetail> {
        // Example: external products with statuses PRESALE, ONSALE and SALEEND give only the
        // ONSALE one; if all three were PRESALE, the list holds just the first of them.
        val products = getExposableProducts()
        if (products.isEmpty()) {
            return mutableListOf()
        }

        // 노출되는 상품이 없어도 첫 번째 상품은 보여줘야 한다.
        return products.filter { it.isBroadcastStatusActive() }
            .ifEmpty { mutableListOf(products.first()) }
    }

    fun isStatusActive(): Boolean {
        // Both conditions need a non-blank redirectUrl; a blocked or ended status alone is not
        // enough.
        return ((status?.isBlocked() == true)
                || (status?.isEnded() == true)) && redirectUrl.isNotNullOrBlank
    }

    /** A replay whose video is not saved yet: it can only play the live's time machine. */
    val isReplayPreparing: Boolean get() = status?.isFinished() == true && videoSaved != true

    /** The broadcast came with a stream to play (the time machine of a replay being prepared). */
    val isTimeMachineAvailable: Boolean get() = playback.isNotNullOrBlank

    /** A saved replay, or one with a stream of its own, can be played. */
    val isPlayable: Boolean get() = isVideoSavedAllowed() || isTimeMachineAvailable

    /** A broadcast not made in landscape stays in portrait. */
    val isPortraitFixed: Boolean get() = landscapeMode == false

    // Returns a copy; this instance keeps its old playback.
    fun withPlayback(playback: String?): LiveInfoResult = copy(playback = playback)

    fun isPlaybackEnabled(): Boolean {
        // Needs an explicit videoSaved true as well as a stream, whereas isTimeMachineAvailable
        // needs the stream alone.
        return playback.isNotNullOrBlank && videoSaved == true
    }

    fun withTrCodeIfAllowed(trCode: String?): LiveInfoResult {
        // Any status other than on-air, including a null status, passes null, so playback is
        // cleared.
        return if (status?.isOnAir() == true) {
            withTrCode(trCode)
        } else {
            withTrCode(null)
        }
    }

    fun withTrCode(trCode: String?): LiveInfoResult {
        // Only playback is replaced; all other fields are carried over by the data class copy.
        val copy = copy(
            playback = trCode,
        )
        return copy
    }

    fun updateProductsFromSession(
        newList: List<ProductDataItem>,
        trCode: String?
    ): LiveInfoResult {
        // Each session item is logged at debug level with its index before the merge.
        newList.forEachIndexed { i, product ->
            Logger.d(
                TAG,
                "$TAG > updateProductFromSession() : trCode=$trCode, index=$i"
                        + ", result.toMajorInfoString()=${product.toMajorInfoString()}"
            )
        }

        val updatedShoppingProducts: MutableList<CalreDexProductResult> = mutableListOf()
        // The result keeps session order and session membership: products missing from newList are
        // dropped, and keys unknown to shoppingProducts start from an empty
        // CalreDexProductResult before the session item is applied.
        newList.onEach { productFromSession ->
            val foundProductFromLiveInfo =
                shoppingProducts?.firstOrNull { it.key == productFromSession.key }

            val shoppingProduct = foundProductFromLiveInfo ?: CalreDexProductResult()

            // The session item is applied to a copy of the base product, and updateBridgeUrlTrCode
            // is then run with trCode on that copy before it is added.
            updatedShoppingProducts.add(
                shoppingProduct.copyWithItem(productFromSession)
                    .also { it.updateBridgeUrlTrCode(trCode) }
            )
        }

        // Example: shoppingProducts with keys A and B and a session list of B then C give B merged
        // from the old B, then C built from an empty product; A is gone.
        return copy(shoppingProducts = updatedShoppingProducts)
    }

    fun withBroadcastInfo(
        broadcastInfo: BroadcastInfo?,
    ): LiveInfoResult {
        // The whole banner is replaced, so a null argument makes the banner title, subtitle and
        // thumbnail read null.
        val copy = copy(
            broadcastBanner = broadcastInfo
        )
        return copy
    }

    fun withExternalProducts(newList: List<ExternalProductResult>): LiveInfoResult {
        // The external list is replaced wholesale while shoppingProducts stays as is; which list
        // is exposed still depends on the config flag.
        val copy = copy(
            externalProducts = newList
        )
        return copy
    }

    // 세션에서 받은 라이브 정보로 상태 관련 값을 갱신한다.
    fun withLiveInfo(
        liveInfo: CalreDexSessionIoBroadcastResult,
    ): LiveInfoResult {
        // Only the state-related fields from the session are replaced. Note that the session start
        // date goes into expectedStartDate, not startDate.
        return copy(
            expectedStartDate = liveInfo.expectedStartDate,
            id = liveInfo.id,
            redirectUrl = liveInfo.redirectUrl,
            status = liveInfo.status,
            title = liveInfo.title,
            displayType = liveInfo.displayType,
            videoSaved = liveInfo.videoSaved,
            exposeBrandDay = liveInfo.exposeBrandDay,
            brandDayUrl = liveInfo.brandDayUrl,
            standByVid = liveInfo.standByVid,
        )
    }

    fun withStatus(newStatus: BroadcastState?): LiveInfoResult {
        // Once status is non-null it is never replaced here; a null argument on a null status
        // becomes BroadcastState.NONE, so after one call status is always non-null.
        return if (status != null) { // status가 들어오면 업데이트 못함.
            this
        } else {
            if (newStatus == null) {
                copy(
                    status = BroadcastState.NONE
                )
            } else {
                copy(
                    status = newStatus
                )
            }
        }
    }
}
