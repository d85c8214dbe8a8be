package fenviria.viewer;

import androidx.annotation.NonNull;

/**
 * Messages and dialogs the store hands on to its receivers.
 */
public interface ViewerStatusListener extends ChatDataStoreOwner {
    void setMessage(@NonNull String message);

    void setNotice(@NonNull CalreDexViewerAnimDialogData notice);
}
