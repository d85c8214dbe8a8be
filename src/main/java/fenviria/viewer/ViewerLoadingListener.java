package fenviria.viewer;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import shopping.live.result.RequestParamsType;

/**
 * Asks the receivers to load the live's extras again, to run an action once the lounge is joined, or
 * to show the lounge to join.
 */
public interface ViewerLoadingListener extends ChatDataStoreOwner {
    void updateRequestType(@NonNull RequestParamsType requestParamsType);

    void onLoungeCoupon(@NonNull Function0<Unit> doOnLoungeRegistered);

    /** The viewer asked to join the live's lounge (from a coupon message). */
    void onLoungeJoin();
}
