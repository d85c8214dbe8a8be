package live.product.shortform

import app.url.ServiceUrls
import app.url.CalreDexViewerUrlMaker
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import logging.Logger

/**
 * Short-form clip product data. It never reports itself empty and always reports the OPENED
 * status, whatever the product list holds.
 */
data class CalreDexViewerShortFormProductResult(
    val pollingIntervalInMillis: Int?,
    val banner: CalreDexViewerShortFormBannerResult?,
    val products: List<ShortFormProductItem>?,
) : LiveInfoProvider {
    override fun isEmpty2(): Boolean {
        return false
    }

    override fun getDisplayProducts(): List<ProductDetail> {
        // A null or empty product list gives an empty list, so first() below is only reached when
        // there is at least one product.
        return if (products.isNullOrEmpty()) {
            arrayListOf()
        } else {
            // Without a representative product, the first product is shown
            products.filter { it.getRepresentValue() == true }.ifEmpty {
                arrayListOf(products.first())
            }
        }
    }

    override fun getBannerMoreUrl(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {
        // A null request info is logged with a fresh NullPointerException for the stack trace and
        // gives an empty string instead of a URL.
        if (viewerRequestInfo == null) {
            Logger.log(
                TAG,
                "ProductModule > ${TAG} > getBannerMoreUrl > message=viewerRequestInfo is Null",
                NullPointerException(),
            )
            return ""
        }
        // The more link is built from the short clip id and channel id, then wrapped as a product
        // bridge URL.
        val shortClipProductUrl = ServiceUrls.getShortClipProductsUrl(
            viewerRequestInfo.getShortClipId(),
            viewerRequestInfo.getChannelId(),
        )
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            false,
            shortClipProductUrl,
            viewerRequestInfo,
        )
    }

    override fun hasBannerOrProducts(): Boolean {
        return hasBanner() || getProductCount() > 0
    }

    override fun getBannerThumbnailUrl(thumbnailType: ThumbnailType): String? {
        val imageUrl = banner?.getImageValue()
        return imageUrl?.toThumbnailUrl(thumbnailType)
    }

    override fun getBannerUrl(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {
        // Without request info the raw banner link is returned unwrapped, or an empty string when
        // there is no banner link.
        if (viewerRequestInfo == null) {
            Logger.log(
                TAG,
                "ProductModule > ${TAG} > getBannerUrl > message=viewerRequestInfo is Null, url =${banner?.getLinkValue()}",
                NullPointerException(),
            )
            return banner?.getLinkValue() ?: ""
        }
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            false,
            banner?.getLinkValue(),
            viewerRequestInfo,
        )
    }

    override fun hasAvailableProduct(): Boolean {
        // Counts as available when any product item reports isPlace. An empty list gives false.
        return getProductItems().any { it.isPlace() }.isTrue()
    }

    override fun getProductCount(): Int {
        return products?.size ?: 0
    }

    override fun getStatus(): ZaltaNiaStatus {
        return ShortFormStatus.OPENED
    }

    override fun hasProducts(): Boolean {
        // Matches getProductCount() > 0, so a null list counts as having no products.
        return getProductCount() >= 1
    }

    override fun hasBanner(): Boolean {
        return LoungeBannerVisibility.isVisible(banner)
    }

    /**
     * Returns the banner's title value, not its link value.
     */
    override fun getBannerLinkUrl(): String? {
        return banner?.getTitleValue()
    }

    /**
     * Returns the banner's subtitle value, not its title value.
     */
    override fun getBannerTitle(): String? {
        return banner?.getSubTitleValue()
    }

    override fun getProductItems(): List<ProductDetail> {
        return products ?: arrayListOf()
    }

    companion object {
        val TAG: String = CalreDexViewerShortFormProductResult::class.java.simpleName
    }
}
