package live.product.shortform;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 배너 목록, 상태, 이미지 및 URL 정보를 제공하는 인터페이스입니다.
 * A broadcast's banner (title, subtitle, image, link), its status, and the products it exposes.
 */
public interface LiveInfoProvider {

    @Nullable
    String getBroadcastTitle();

    @Nullable
    String getBroadcastSubtitle();

    @Nullable
    String getThumbnailUrl(@NonNull ThumbnailType thumbnailType);

    @NonNull
    String getBannerUrl(@Nullable CalreDexViewerRequestInfo viewerRequestInfo);

    /** The banner's page for a request; by default the banner URL itself. */
    @NonNull
    default String getBannerUrlForRequest(@Nullable CalreDexViewerRequestInfo viewerRequestInfo) {
        return getBannerUrl(viewerRequestInfo);
    }

    boolean isBroadcastLive();

    @Nullable
    ZaltaNiaStatus getLiveStatusInfo();

    /** Every product the broadcast may show. */
    @NonNull
    List<ProductDetail> getExposableProducts();

    /** The products to show now; never empty while there is any. */
    @NonNull
    List<ProductDetail> getExposedProducts();

    boolean hasProducts();

    int countProducts();

    boolean hasDisplayableProducts();

    boolean hasOnSaleProduct();
}
