/*
 * Keeps the UI options in effect for the viewer in one process-wide object, exposes each option
 * through a pass-through getter, and forwards UI events to the host's UI listener. The options
 * start as defaults. A custom configuration replaces them in full and is never merged. Heads-up
 * layer visibility combines the layers the options hide with options that make some layers
 * pointless, so a guide layer is hidden whenever swiping is off.
 */
package com.navercorp.android.selective.livecommerceviewer.config

import android.graphics.Rect
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice

/** The UI options the host passed to `CalreDex.start`, and the way back to its UI listener. */
object ShoppingLiveViewerSdkUiConfigsManager {

    /**
     * Defaults until replaced. Every getter below reads it at call time, so a replacement takes
     * effect at once.
     */
    var uiConfigs: CalreDexSolutionUiConfigs = CalreDexSolutionUiConfigs()

    /** The server's custom UI options (init configuration) take the place of the host's. */
    fun setCustomConfigResult(customConfig: CalreDexSolutionUiConfigs?) {
        // Null leaves the current options in place. A non-null config replaces all of them,
        // including fields it leaves at their defaults.
        customConfig?.let { uiConfigs = it }
    }

    /**
     * Plain pass-throughs to uiConfigs; none of these getters adds logic of its own.
     */
    fun isCartShow(): Boolean = uiConfigs.isCartShow
    fun isPipEnable(): Boolean = uiConfigs.isPipEnable
    fun isShareEnable(): Boolean = uiConfigs.isShareEnable
    fun isSwipeEnable(): Boolean = uiConfigs.isSwipeEnable
    fun getSwipeSortType(): String = uiConfigs.swipeSortType
    fun getSwipePagerType(): String = uiConfigs.swipePagerType
    fun isCouponShow(): Boolean = uiConfigs.isCouponShow
    fun isChannelProfileShow(): Boolean = uiConfigs.isChannelProfileShow
    val isChannelProfileLinkShow: Boolean get() = uiConfigs.isChannelProfileLinkShow
    fun isPromotionEventEnable(): Boolean = uiConfigs.isPromotionEventEnable
    fun isPromotionSavingEnable(): Boolean = uiConfigs.isPromotionSavingEnable
    fun isDurationRewardEnable(): Boolean = uiConfigs.isDurationRewardEnable
    fun isBroadcastReportEnable(): Boolean = uiConfigs.isBroadcastReportEnable
    fun isChatReportEnable(): Boolean = uiConfigs.isChatReportEnable
    fun isContentLayerCloseEnable(): Boolean = uiConfigs.isContentLayerCloseEnable
    fun isContentLayerRightEnable(): Boolean = uiConfigs.isContentLayerRightEnable
    fun isSolutionWatermarkShow(): Boolean = uiConfigs.isSolutionWatermarkShow
    fun isChatWriteNeedToLogin(): Boolean = uiConfigs.isChatWriteNeedToLogin
    fun isChatReportNeedToLogin(): Boolean = uiConfigs.isChatReportNeedToLogin
    fun isLikeNeedToLogin(): Boolean = uiConfigs.isLikeNeedToLogin
    fun isBroadcastReportNeedToLogin(): Boolean = uiConfigs.isBroadcastReportNeedToLogin
    val isExternalProductDetailNeedToLogin: Boolean get() = uiConfigs.isExternalProductDetailNeedToLogin
    val hasNaverLogo: Boolean get() = uiConfigs.hasNaverLogo
    val enableTutorial: Boolean get() = uiConfigs.enableTutorial
    val dialogCornerRadiusDp: Int get() = uiConfigs.dialogCornerRadiusDp
    val dialogHeaderLetterSpacing: Float get() = uiConfigs.dialogHeaderLetterSpacing
    val inAppPipPadding: Rect? get() = uiConfigs.inAppPipPadding
    val webModalNavigationIndicator get() = uiConfigs.webModalNavigationIndicator
    fun getSnackBarMarginBottomDp(): Int = uiConfigs.snackBarMarginBottomDp
    fun getOptionSelectResId(): Int = uiConfigs.optionSelectResId

    /**
     * Heads-up layers that are not shown: those the host hides, and those its options turn off (the
     * swipe guide without swipes, events without promotions).
     */
    fun isHideHeadsUpLayer(layer: LayerNotice): Boolean = uiConfigs.isHideHeadsUpLayer(layer) || when (layer) {
        is LayerNotice.GuideLayer -> !isSwipeEnable()
        is LayerNotice.PromotionWinnerLayer, is LayerNotice.PromotionUnableLayer, is LayerNotice.NewEventLayer -> !isPromotionEventEnable()
        else -> false
    }

    fun onServiceAppWebViewOpenRequested(url: String) {
        // Does nothing when the host set no UI listener; the same holds for the two forwards
        // below.
        uiConfigs.getCalreDexUiEventListener()?.onServiceAppWebViewOpenRequested(url)
    }

    /**
     * Defaults to the current viewer URL, or an empty string when there is no request.
     */
    fun onServiceLogClicked(url: String = ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo?.url.orEmpty()) {
        uiConfigs.getCalreDexUiEventListener()?.onServiceLogClicked(url)
    }

    fun onBridgeGoToButtonInWebClicked(broadcastId: Long, link: String) {
        // Passes the broadcast id and link through unchanged.
        uiConfigs.getCalreDexUiEventListener()?.onBridgeGoToButtonInWebClicked(broadcastId, link)
    }
}
