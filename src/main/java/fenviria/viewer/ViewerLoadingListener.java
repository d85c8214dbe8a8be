package fenviria.viewer;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import shopping.live.result.RequestParamsType;

/**
 * Asks the receivers to load the live's extras again, or to run an action once the lounge is joined.
 */
public interface ViewerLoadingListener extends ChatDataStoreOwner {
    void updateRequestType(@NonNull RequestParamsType requestParamsType);

    void onLoungeCoupon(@NonNull Function0<Unit> doOnLoungeRegistered);
}
