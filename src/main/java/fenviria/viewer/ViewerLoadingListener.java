package fenviria.viewer;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import shopping.live.result.RequestParamsType;

/**
 * Dialog requests need a non-null params type, and the dismiss callback is required.
 */
public interface ViewerLoadingListener extends ChatDataStoreOwner {
    void showDialog(@NonNull RequestParamsType requestParamsType);

    void setOnDismiss(@NonNull Function0<Unit> onDismiss);

    void dismiss();
}
