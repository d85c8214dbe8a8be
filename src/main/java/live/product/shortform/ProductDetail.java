package live.product.shortform;

import android.content.Context;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType;
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType;
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 상품 정보를 표현하는 인터페이스입니다.
 */

public interface ProductDetail {

    /**
     * 품절 여부를 반환합니다.
     */
    boolean isSoldOut();

    /**
     * 신상품 여부를 반환합니다.
     */
    boolean isNew();

    /**
     * 가격이 할인된 상품인지 여부를 반환합니다.
     */
    boolean isDiscounted();

    boolean isOnSale();

    boolean isSelectable();

    boolean isDeliverable();

    /**
     * 베스트 상품 여부를 반환합니다.
     */
    boolean isBestSeller();

    /**
     * 추천 상품 여부를 반환합니다.
     */
    boolean isRecommended();

    /**
     * 무료배송 여부를 반환합니다.
     */
    boolean isFreeShipping();

    boolean isLimited();

    /**
     * 예약 판매 여부를 반환합니다.
     */
    boolean isReserved();

    /**
     * 찜 여부를 반환합니다.
     */
    boolean isWishlisted();

    boolean isVisibleToUser();

    /**
     * 판매 종료 여부를 반환합니다.
     */
    boolean isSaleEnded();

    /**
     * 상품의 썸네일 이미지 URL을 반환합니다.
     */
    @Nullable
    String getThumbnailUrl();

    /**
     * No default is provided for this method, so every implementation must return a non-null URL.
     * When the argument is omitted, the $default helper passes SQUARE_MEDIUM.
     */
    @NonNull
    String getResizedProductImageUrl(@NonNull ThumbnailType thumbnailType);

    @NonNull
    String getProductUrl();

    /**
     * 공유용 URL을 반환합니다.
     */
    @NonNull
    String getProductShareUrl(@Nullable CalreDexViewerRequestInfo requestInfo);

    @Nullable
    String getType();

    /**
     * 상품 뱃지 문자열을 반환합니다.
     *
     * @return 상품 뱃지가 있으면 문자열, 없으면 null을 반환합니다.
     */
    @Nullable
    String getBadgeText();

    /**
     * 상품명을 반환합니다.
     */
    @NonNull
    String getProductName();

    /**
     * 상품 가격 문자열을 반환합니다.
     */
    @NonNull
    CharSequence getPriceText();

    @NonNull
    CharSequence formatPrice(@NonNull Context context, @NonNull ProductBadge stylePrice, @NonNull ProductBadge strikePrice);

    /**
     * 상품 상세 페이지 URL을 반환합니다.
     *
     * @param requestInfo 요청 정보
     * @return 상품 상세 페이지 URL
     */
    @NonNull
    String getProductLandingUrl(@Nullable CalreDexViewerRequestInfo requestInfo);

    /**
     * These must return a non-null badge even when state is null; each implementation handles the
     * null case itself.
     */
    @NonNull
    ProductBadge getVariant(@Nullable ZaltaNiaStatus state);

    @NonNull
    ProductBadge getVariantOrDefault(@Nullable ZaltaNiaStatus state, @Nullable LiveViewerType viewerType);

    @NonNull
    ProductBadge getDefaultVariant(@Nullable ZaltaNiaStatus state);

    /**
     * {@link ProductDetail} 인터페이스의 기본 구현과 기본 인자 도우미를 제공합니다.
     */
    final class ZaltaNiaInfoDefaults {

        /**
         * 기본 구현은 항상 false 입니다.
         */
        public static boolean isNew(@NonNull ProductDetail productDetail) {
            // None of these defaults read productDetail or any other argument. Each returns a
            // fixed value, so a delegate can pass any instance.
            return false;
        }


        /**
         * 기본 구현은 항상 null 입니다.
         */
        @Nullable
        public static String getBadgeText(@NonNull ProductDetail productDetail) {
            return null;
        }

        /**
         * 기본 구현은 항상 false 입니다.
         */
        public static boolean isFreeShipping(@NonNull ProductDetail productDetail) {
            return false;
        }

        /**
         * 기본 구현은 항상 null 입니다.
         */
        @Nullable
        public static String getThumbnailUrl(@NonNull ProductDetail productDetail) {
            return null;
        }

        /**
         * {@code mask} 의 첫 비트가 켜져 있으면 {@link ThumbnailType#SQUARE_MEDIUM} 으로
         * {@link ProductDetail#getResizedProductImageUrl(ThumbnailType)} 를 호출합니다.
         */
        public static String getResizedProductImageUrl$default(ProductDetail productDetail, ThumbnailType thumbnailType,
                int mask, Object marker) {
            // A non-null marker means a super call through the default-argument path, which is
            // rejected.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getResizedProductImageUrl");
            }
            // Bit 0 of mask set means the argument was omitted, so SQUARE_MEDIUM is used and
            // thumbnailType is ignored.
            return productDetail.getResizedProductImageUrl((mask & 1) != 0 ? ThumbnailType.SQUARE_MEDIUM
                    : thumbnailType);
        }

        /**
         * 기본 구현은 빈 문자열을 반환합니다.
         *
         * @param requestInfo 요청 정보
         */
        @NonNull
        public static String getProductLandingUrl(@NonNull ProductDetail productDetail, @Nullable CalreDexViewerRequestInfo requestInfo) {
            // Returns an empty string rather than null to honour @NonNull. requestInfo is never
            // read.
            return "";
        }

    }

}
