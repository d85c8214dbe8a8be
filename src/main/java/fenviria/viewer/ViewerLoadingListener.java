package fenviria.viewer;

import androidx.annotation.NonNull;

import callback.Callback;

import kotlin.Unit;

import shopping.live.result.RequestParamsType;

/**
 * Dialog requests need a non-null params type, and the dismiss callback is required.
 */
public interface ViewerLoadingListener extends ChatDataStoreOwner {
    void showDialog(@NonNull RequestParamsType requestParamsType);

    void setOnDismiss(@NonNull Callback<Unit> onDismiss);

    void dismiss();
}
