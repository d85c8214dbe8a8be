package live.product.shortform;

import android.content.Context;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType;
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType;
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 상품 정보를 표현하는 인터페이스입니다.
 * A product of a live (CalreDexProductResult) or of an external service (ExternalProductResult) as
 * the product list shows it; the flags a kind of product does not have are false.
 */
public interface ProductDetail {

    @Nullable
    String getProductKey();

    /** The product's name as the list shows it (a rental product's with its label). */
    @NonNull
    CharSequence getDisplayName();

    /** The badges (live discount, lounge, delivery) in front of the display name. */
    @NonNull
    CharSequence buildBadges(@NonNull Context context, @NonNull ProductBadge deliveryFlag, @NonNull ProductBadge loungeFlag);

    @NonNull
    String getPriceText();

    @NonNull
    String getDiscountRateText();

    boolean hasDiscountRate();

    @NonNull
    String getThumbnailUrl(@NonNull ThumbnailType thumbNailType);

    /**
     * 상품의 썸네일 이미지 URL을 반환합니다.
     */
    @NonNull
    default String getThumbnailUrl() {
        return getThumbnailUrl(ThumbnailType.SQUARE_MEDIUM);
    }

    /** The page the product opens, with the viewer's tracking parameters. */
    @NonNull
    String getProductLink(@Nullable CalreDexViewerRequestInfo viewerRequestInfo);

    @NonNull
    default String getProductLinkInfo(@Nullable CalreDexViewerRequestInfo viewerRequestInfo) {
        return getProductLink(viewerRequestInfo);
    }

    @NonNull
    ProductBadge getDeliveryBadge(@Nullable ZaltaNiaStatus zaltaNiaStatus);

    @NonNull
    ProductBadge getLoungeBadge(@Nullable ZaltaNiaStatus zaltaNiaStatus);

    @NonNull
    ProductBadge getOutOfStockBadge(@Nullable ZaltaNiaStatus zaltaNiaStatus, @Nullable LiveViewerType type);

    boolean isRepresent();

    boolean isRentalFlag();

    @Nullable
    default String getType() {
        return null;
    }

    @Nullable
    default String getDescription() {
        return null;
    }

    default boolean isLounge() {
        return false;
    }

    default boolean isProductTypeValid() {
        return false;
    }

    default boolean isPlaceProduct() {
        return false;
    }

    default boolean isCalreDexPurchaseView() {
        return false;
    }

    default boolean isBroadcastStatusActive() {
        return false;
    }

    default boolean isStatusFlagged() {
        return false;
    }

    default boolean isAlmostSoldOut() {
        return false;
    }

    default boolean hasTodayDispatch() {
        return false;
    }

    default boolean isTodayDispatch() {
        return hasTodayDispatch();
    }

    default boolean isArrivalGuarantee() {
        return false;
    }

    /** Delivered today or with a guaranteed arrival date. */
    default boolean isSpecialDeliverable() {
        return isTodayDispatch() || isArrivalGuarantee();
    }

    default boolean isActiveLiveDiscountVisible() {
        return false;
    }

    default boolean isExposable() {
        return false;
    }

    default boolean hasNewFlag() {
        return false;
    }

    default boolean isOnSale() {
        return false;
    }

    default boolean isSoldOut() {
        return false;
    }

    default boolean isPurchasable() {
        return false;
    }

    default boolean isAdProduct() {
        return false;
    }

    default boolean isSelected() {
        return false;
    }

    default boolean isHighlighted() {
        return false;
    }
}
