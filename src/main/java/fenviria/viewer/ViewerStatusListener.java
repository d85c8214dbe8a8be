package fenviria.viewer;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;

import androidx.annotation.NonNull;

/**
 * Message and chat mode must both be non-null; null is not accepted.
 */
public interface ViewerStatusListener extends ChatDataStoreOwner {
    void appendMessage(@NonNull PromotionResponse message);

    void setChatMode(@NonNull CalreDexViewerAnimDialogData chatMode);
}
