package fenviria.viewer;

import androidx.annotation.Nullable;

/**
 * Adds product and sold-out setters to the shared store; product id may be null.
 */
public interface ViewerPlaybackListener extends ChatDataStoreOwner {
    void setProductId(@Nullable Long productId);

    void setSoldOut(boolean soldOut);
}
