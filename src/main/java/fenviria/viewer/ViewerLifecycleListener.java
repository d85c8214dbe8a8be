package fenviria.viewer;

import androidx.annotation.NonNull;

/**
 * Single hook for showing a message; the string must not be null.
 */
public interface ViewerLifecycleListener extends ChatDataStoreOwner {
    void showMessage(@NonNull String message);
}
