/*
 * Holds a static check on a short-form banner result: a null banner gives false, and otherwise one
 * non-null getter among the four checked is enough for true, whatever it holds.
 */
package live.product.shortform;

import androidx.annotation.Nullable;

public final class ZaltaNiaChecks {

    // 이미지, 링크, 부제목, 제목 중 하나라도 있으면 true
    public static final boolean hasAnyPromotion(@Nullable CalreDexViewerShortFormBannerResult banner) {
        if (banner == null) {
            return false;
        }
        return    banner.getImage() != null
                || banner.getLink() != null
                || banner.getSubTitle() != null
                || banner.getTitle() != null;
    }


}
