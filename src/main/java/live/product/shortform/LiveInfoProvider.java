package live.product.shortform;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 배너 목록, 상태, 이미지 및 URL 정보를 제공하는 인터페이스입니다.
 */
public interface LiveInfoProvider {

    @NonNull
    List<ProductDetail> getBannerItems();

    boolean isBannerVisible();

    boolean isBannerExpanded();

    boolean isBannerShown();

    boolean isBannerRefreshable();

    boolean isBannerEnabled();

    int getBannerCount();

    @Nullable
    ZaltaNiaStatus getBannerStatus();

    @NonNull
    List<ProductDetail> getBannerImages();

    @Nullable
    String getBannerImageUrl(@NonNull ThumbnailType thumbnailType);

    @Nullable
    String getBannerTitle();

    @Nullable
    String getBannerSubtitle();

    @NonNull
    String getLandingUrl(@Nullable CalreDexViewerRequestInfo requestInfo);

    @NonNull
    String getShareUrl(@Nullable CalreDexViewerRequestInfo requestInfo);

    /**
     * 기본 인자와 기본 구현을 위한 정적 도우미입니다.
     */
    final class DefaultImpls {

        /**
         * {@code mask} 의 첫 비트가 켜져 있으면 {@link ThumbnailType#SQUARE_MEDIUM} 으로
         * {@link LiveInfoProvider#getBannerImageUrl(ThumbnailType)} 를 호출합니다.
         */
        public static String getBannerImageUrl$default(LiveInfoProvider provider, ThumbnailType thumbnailType, int mask,
                Object marker) {
            // A non-null marker means a super call through the default-argument path, which is
            // rejected.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBannerImageUrl");
            }
            // Bit 0 of mask set means the argument was omitted. SQUARE_MEDIUM then replaces
            // whatever thumbnailType holds.
            return provider.getBannerImageUrl((mask & 1) != 0 ? ThumbnailType.SQUARE_MEDIUM : thumbnailType);
        }

        @NonNull
        public static String getLandingUrl(@NonNull LiveInfoProvider provider, @Nullable CalreDexViewerRequestInfo requestInfo) {
            // The default ignores both arguments and returns an empty string, which keeps the
            // @NonNull contract.
            return "";
        }
    }

}
