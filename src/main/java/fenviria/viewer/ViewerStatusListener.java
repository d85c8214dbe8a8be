package fenviria.viewer;

import androidx.annotation.NonNull;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;

/**
 * Messages and dialogs the store hands on to its receivers.
 */
public interface ViewerStatusListener extends ChatDataStoreOwner {
    void setMessage(@NonNull String message);

    void setNotice(@NonNull CalreDexViewerAnimDialogData notice);

    /** The live's promotions, as the promotion view model loads and updates them. */
    void setStatus(@NonNull PromotionResponse status);
}
