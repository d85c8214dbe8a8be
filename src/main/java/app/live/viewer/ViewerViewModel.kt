/*
 * Holds a viewer page's state as LiveData and passes changes on to listeners. The setters from the
 * observer interfaces first write a MutableLiveData. They then call the matching
 * ViewerStateListener callback on each entry of commentStates that implements it, and skip entries
 * of other types. Loading, blind and overlay reach observers through distinctUntilChanged, so
 * observers see only real changes, while the callbacks fire on every set. Broadcast state is
 * derived from live info, and the blind value gates fullscreen; all setters assign .value, so they
 * must run on the main thread.
 */
package app.live.viewer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerViewModel
import fenviria.viewer.liveinfo.LiveInfoResult
import app.live.replay.CalreDexReplayExtraResult

internal class ViewerViewModel(viewerRequestInfo: CalreDexViewerRequestInfo) : LiveViewerViewModel(viewerRequestInfo),
    ViewerStateProvider, CartObserver, LiveInfoObserver, BlindObserver {

    /**
     * Nullable because setLiveInfo stores null as is, though listeners are told only about
     * non-null values.
     */
    private val _liveInfo = MutableLiveData<LiveInfoResult?>()
    private val liveInfo: LiveData<LiveInfoResult?> = _liveInfo
    override fun getLiveInfo(): LiveData<LiveInfoResult?> = liveInfo

    private val _cart = MutableLiveData<CalreDexReplayExtraResult?>()
    /**
     * Exposed without distinctUntilChanged, so setting an equal cart again re-emits to observers.
     */
    override fun getProductLive(): LiveData<CalreDexReplayExtraResult?> = _cart

    private val _loading = MutableLiveData<Boolean>()
    private val loading: LiveData<Boolean> =
        _loading.distinctUntilChanged()
    override fun getLoading(): LiveData<Boolean> = loading

    private val _blind = MutableLiveData<Boolean>()
    /**
     * setFullscreen reads this filtered value; repeats of the same value are dropped for
     * observers.
     */
    private val blind: LiveData<Boolean> = _blind.distinctUntilChanged()
    override fun getBlind(): LiveData<Boolean> = blind

    // Read by the replay view models: enabled is the highlight index being open, the playback flag
    // the replay's video playing.
    private val enabledLive = MutableLiveData<Boolean>()
    private val agreementAcceptedLive = MutableLiveData<Boolean>()
    private val playbackFlagLive = MutableLiveData<Boolean>()
    override fun getEnabledLive(): LiveData<Boolean> = enabledLive
    override fun getAgreementAcceptedLive(): LiveData<Boolean> = agreementAcceptedLive
    override fun getPlaybackFlagLive(): LiveData<Boolean> = playbackFlagLive
    /**
     * Writes the LiveData only; unlike setBlind or setCart, no listener callback follows.
     */
    override fun setEnabled(enabled: Boolean) {
        enabledLive.value = enabled
    }

    // The replay page's screen state; each starts false (no popup, sheet, error ... on a new page).
    private val popupShowing = MutableLiveData(false)
    private val errorVisible = MutableLiveData(false)
    private val bottomSheetShowing = MutableLiveData(false)
    private val chatInputShowing = MutableLiveData(false)
    private val modalWebViewShowing = MutableLiveData(false)
    private val keyboardShowing = MutableLiveData(false)
    private val minimized = MutableLiveData(false)
    private val swipeGuideShowing = MutableLiveData(false)
    private val clearMode = MutableLiveData(false)
    private val playerVisible = MutableLiveData(false)
    private val playerError = MutableLiveData(false)
    private val landscapeVideo = MutableLiveData(false)
    private val spaceBottomNeeded = MutableLiveData(false)
    /**
     * Plain vars rather than LiveData, so a change to either of these two fields notifies nobody.
     */
    private var apiRequested = false
    private var rightDrawerOpened = false
    override fun getPopupShowing(): LiveData<Boolean> = popupShowing
    override fun getErrorVisible(): LiveData<Boolean> = errorVisible
    override fun getBottomSheetShowing(): LiveData<Boolean> = bottomSheetShowing
    override fun getChatInputShowing(): LiveData<Boolean> = chatInputShowing
    override fun getModalWebViewShowing(): LiveData<Boolean> = modalWebViewShowing
    override fun getKeyboardShowing(): LiveData<Boolean> = keyboardShowing
    override fun getMinimized(): LiveData<Boolean> = minimized
    override fun getSwipeGuideShowing(): LiveData<Boolean> = swipeGuideShowing
    override fun getClearMode(): LiveData<Boolean> = clearMode
    override fun getPlayerVisible(): LiveData<Boolean> = playerVisible
    override fun getPlayerError(): LiveData<Boolean> = playerError
    override fun getLandscapeVideo(): LiveData<Boolean> = landscapeVideo
    override fun getSpaceBottomNeeded(): LiveData<Boolean> = spaceBottomNeeded

    /** The page's screen state, each set by the dialog, sheet, web page or player event of its name. */
    fun setPopupShowing(value: Boolean) {
        popupShowing.value = value
    }

    fun setErrorVisible(value: Boolean) {
        errorVisible.value = value
    }

    fun setBottomSheetShowing(value: Boolean) {
        bottomSheetShowing.value = value
    }

    fun setModalWebViewShowing(value: Boolean) {
        modalWebViewShowing.value = value
    }

    fun setMinimized(value: Boolean) {
        minimized.value = value
    }

    fun setPlayerVisible(value: Boolean) {
        playerVisible.value = value
    }

    fun setPlayerError(value: Boolean) {
        playerError.value = value
    }

    fun setSpaceBottomNeeded(value: Boolean) {
        spaceBottomNeeded.value = value
    }

    /** Whether the replay's video plays (the playback flag). */
    fun setPlaybackFlag(value: Boolean) {
        playbackFlagLive.value = value
    }

    fun setIsSwipeGuideVisible(value: Boolean) {
        swipeGuideShowing.value = value
    }

    fun setIsClearMode(value: Boolean) {
        clearMode.value = value
    }

    fun setIsLandscapeVideo(value: Boolean) {
        landscapeVideo.value = value
        // Apart from storing the value, tells each ViewerStateListener in commentStates whether
        // landscape is possible; the LiveData is unfiltered, so an equal value notifies again.
        commentStates.forEach { state ->
            if (state is ViewerStateListener) state.onLandscapePossibleChanged(value)
        }
    }

    /** Whether this page has sent its first requests; reset when the page is released. */
    fun setIsApiRequested(value: Boolean) {
        apiRequested = value
    }

    fun setIsRightDrawerOpened(value: Boolean) {
        rightDrawerOpened = value
    }

    private val _overlay = MutableLiveData<Boolean>()
    /**
     * Filtered like loading and blind: setting true twice gives observers one emission.
     */
    private val overlay: LiveData<Boolean> = _overlay.distinctUntilChanged()
    override fun getOverlay(): LiveData<Boolean> = overlay

    // A blinded broadcast reports BLIND regardless of its own status
    private val broadcastState: LiveData<BroadcastState?> = liveInfo.map { liveInfo ->
        when {
            // isTrue counts a null blind flag as false. So displayType.blind = true gives BLIND
            // whatever the status, blind = null or false passes status through, and a null
            // liveInfo yields null.
            liveInfo?.displayType?.blind.isTrue() -> BroadcastState.BLIND
            else -> liveInfo?.status
        }
    }
    override fun getBroadcastState(): LiveData<BroadcastState?> = broadcastState

    override fun setFullscreen(fullscreen: Boolean) {
        // While blind is true, fullscreen requests are dropped; false or a never-set (null) value
        // lets them reach the superclass.
        if (blind.value == true) return
        super.setFullscreen(fullscreen)
    }

    override fun setCart(cart: CalreDexReplayExtraResult?) {
        // Null is stored too, but listeners get onCartChanged only for a non-null cart, so
        // clearing the cart sends no callback.
        _cart.value = cart
        commentStates.forEach { state ->
            if (state is ViewerStateListener) cart?.let { state.onCartChanged(it) }
        }
    }

    override fun setBlind(value: Boolean) {
        // The callbacks run on every call, even when the filtered blind LiveData emits nothing new
        // to observers.
        _blind.value = value
        commentStates.forEach { state ->
            if (state is ViewerStateListener) state.onBlindChanged(value)
        }
    }

    override fun setLiveInfo(value: LiveInfoResult?) {
        // Steps run in order: the config manager gets the value first, then the LiveData, which
        // re-derives broadcastState, then listeners, but only for non-null values.
        ShoppingLiveViewerSdkConfigsManager.setLiveInfo(value)
        _liveInfo.value = value
        commentStates.forEach { state ->
            if (state is ViewerStateListener) value?.let { state.onLiveInfoChanged(it) }
        }
    }

    override fun setLoading3(value: Boolean) {
        _loading.value = value
        commentStates.forEach { state ->
            if (state is ViewerStateListener) state.onLoadingChanged3(value)
        }
    }

    override fun setOnBannerDismiss(action: (() -> Unit)?) {
        // Nothing is stored: the action, null included, goes straight to setRetryAction of each
        // listener present in commentStates at call time.
        commentStates.forEach { state ->
            if (state is ViewerStateListener) state.setRetryAction(action)
        }
    }

    override fun setOverlay(value: Boolean) {
        // Writes only the LiveData; unlike setBlind and setLoading3, no listener callback follows.
        _overlay.value = value
    }
}
