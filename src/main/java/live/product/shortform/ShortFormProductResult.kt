/*
 * Adapts a short-form product response, made of a polling interval, an optional banner and an
 * optional product list, to LiveInfoProvider. Product queries read the nullable list and treat
 * null as empty, while the title, subtitle, thumbnail and banner link come from the banner. The
 * banner and product-list URLs are wrapped by CalreDexViewerUrlMaker with the request info. When
 * the request info is missing, the methods log it and return a fallback instead of throwing. The
 * live status is fixed at OPENED.
 */
package live.product.shortform

import app.url.ServiceUrls
import app.url.CalreDexViewerUrlMaker
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import logging.Logger

data class CalreDexViewerShortFormProductResult(
    val pollingIntervalInMillis: Int?,
    val banner: CalreDexViewerShortFormBannerResult?,
    val products: List<ShortFormProductItem>?,
) : LiveInfoProvider {
    fun isEmpty2(): Boolean {
        return false
    }

    override fun getExposedProducts(): List<ProductDetail> {
        // For example, with products A, B and C where only B is flagged, the result is [B]; with
        // none flagged, it is [A].
        return if (products.isNullOrEmpty()) {
            arrayListOf()
        } else {
            // Without a representative product, the first product is shown
            products.filter { it.represent == true }.ifEmpty {
                arrayListOf(products.first())
            }
        }
    }

    override fun getBannerUrlForRequest(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {
        if (viewerRequestInfo == null) {
            Logger.logError(
                TAG,
                "ProductModule > ${TAG} > getBannerMoreUrl > message=viewerRequestInfo is Null",
                NullPointerException(),
            )
            // Returns an empty string rather than a partial URL when the request info is missing.
            return ""
        }
        // Builds the product-list URL from the live id and trCode, then wraps it as a bridge URL
        // together with the request info.
        val shortClipProductUrl = ServiceUrls.getShortClipProductsUrl(
            viewerRequestInfo.liveId,
            viewerRequestInfo.trCode,
        )
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            false,
            shortClipProductUrl,
            viewerRequestInfo,
        )
    }

    override fun hasDisplayableProducts(): Boolean {
        // True whenever the banner has a promotion, even if the product list is null or empty.
        return isBroadcastLive() || countProducts() > 0
    }

    override fun getThumbnailUrl(thumbnailType: ThumbnailType): String? {
        val imageUrl = banner?.image
        return imageUrl?.toThumbnailUrl(thumbnailType)
    }

    override fun getBannerUrl(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {
        if (viewerRequestInfo == null) {
            Logger.logError(
                TAG,
                "ProductModule > ${TAG} > getBannerUrl > message=viewerRequestInfo is Null, url =${banner?.link}",
                NullPointerException(),
            )
            // Falls back to the raw banner link, or to an empty string when there is no banner.
            return banner?.link ?: ""
        }
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            false,
            banner?.link,
            viewerRequestInfo,
        )
    }

    override fun hasOnSaleProduct(): Boolean {
        // Scans the full list, not just the exposed products, so an unflagged product can make
        // this true.
        return getExposableProducts().any { it.isPlaceProduct() }.isTrue()
    }

    override fun countProducts(): Int {
        return products?.size ?: 0
    }

    override fun getLiveStatusInfo(): ZaltaNiaStatus {
        return OpenedLiveStatus.OPENED
    }

    override fun hasProducts(): Boolean {
        // Same as countProducts() > 0; a null list counts as zero.
        return countProducts() >= 1
    }

    override fun isBroadcastLive(): Boolean {
        return ZaltaNiaChecks.hasAnyPromotion(banner)
    }

    override fun getBroadcastTitle(): String? {
        return banner?.title
    }

    override fun getBroadcastSubtitle(): String? {
        return banner?.subTitle
    }

    override fun getExposableProducts(): List<ProductDetail> {
        // Returns every product, unlike getExposedProducts, which narrows the list to flagged
        // ones.
        return products ?: arrayListOf()
    }

    companion object {
        val TAG: String = CalreDexViewerShortFormProductResult::class.java.simpleName
    }
}
