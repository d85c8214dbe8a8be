/*
 * Base UI configuration class that CalreDex.start stores in ShoppingLiveViewerSdkUiConfigsManager,
 * where the viewer reads the flags. start itself asks the manager's isPipEnable to choose the OS
 * PiP root activity, and the cart rule checks the manager's isCartShow. Every member is open for a
 * host subclass. The UI event listener sits in a private field behind an open getter and setter.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import android.graphics.Rect
import resources.R

/**
 * The viewer's UI options that the host app sets at `CalreDex.start`, and the listener for the UI
 * events it hands back. The defaults show every part of the viewer.
 */
open class CalreDexSolutionUiConfigs {

    /**
     * Null until set; each set replaces it.
     */
    private var uiEventListener: CalreDexUiEventListener? = null

    open val isCartShow: Boolean = true
    open val isPipEnable: Boolean = true
    open val isShareEnable: Boolean = true
    open val isSwipeEnable: Boolean = true
    /** The order and the kind of the broadcasts that a swipe goes through. */
    open val swipeSortType: String = "RECENT"
    open val swipePagerType: String = "ALL"
    open val isCouponShow: Boolean = true
    open val isChannelProfileShow: Boolean = true
    open val isChannelProfileLinkShow: Boolean = true
    open val isPromotionEventEnable: Boolean = true
    open val isPromotionSavingEnable: Boolean = true
    open val isDurationRewardEnable: Boolean = true
    open val isBroadcastReportEnable: Boolean = true
    open val isChatReportEnable: Boolean = true
    open val isContentLayerCloseEnable: Boolean = true
    open val isContentLayerRightEnable: Boolean = true
    open val isSolutionWatermarkShow: Boolean = true
    open val hasNaverLogo: Boolean = true
    open val enableTutorial: Boolean = true
    /**
     * Of the login rules, only liking and external product details stay open to guests by default.
     */
    open val isChatWriteNeedToLogin: Boolean = true
    open val isChatReportNeedToLogin: Boolean = true
    open val isLikeNeedToLogin: Boolean = false
    open val isBroadcastReportNeedToLogin: Boolean = true
    open val isExternalProductDetailNeedToLogin: Boolean = false
    /**
     * Measured in dp, like snackBarMarginBottomDp.
     */
    open val dialogCornerRadiusDp: Int = 12
    open val dialogHeaderLetterSpacing: Float = 0f
    open val snackBarMarginBottomDp: Int = 0
    /** The mark of the selected row in an option sheet. */
    open val optionSelectResId: Int = R.drawable.shopping_live_ic_check
    /**
     * The default indicator has both its minimum and maximum at 0.
     */
    open val webModalNavigationIndicator: CalreDexWebModalNavigationIndicator = CalreDexWebModalNavigationIndicator()

    /** Space the in-app PiP window keeps from the screen edges; null keeps none. */
    open val inAppPipPadding: Rect? = null

    /** Whether the host hides this kind of heads-up notice; none is hidden unless it says so. */
    open fun isHideHeadsUpLayer(layer: LayerNotice): Boolean = false

    /**
     * Overriding only this getter leaves the setter storing a value that nothing reads.
     */
    open fun getCalreDexUiEventListener(): CalreDexUiEventListener? = uiEventListener

    open fun setCalreDexUiEventListener(value: CalreDexUiEventListener?) {
        uiEventListener = value
    }
}

/** The range of a web modal's navigation indicator: e() is its minimum, f() its maximum. */
class CalreDexWebModalNavigationIndicator(private val min: Int = 0, private val max: Int = 0) {
    fun e(): Int = min
    fun f(): Int = max
}
