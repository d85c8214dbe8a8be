package app.live.viewer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.y_2
import com.navercorp.android.selective.livecommerceviewer.tools.extension.d
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.f_2
import fenviria.viewer.liveinfo.LiveInfoResult
import app.live.replay.CalreDexReplayExtraResult

class ViewerViewModel(viewerRequestInfo: CalreDexViewerRequestInfo) : f_2(viewerRequestInfo),
    ViewerStateProvider, CartObserver, LiveInfoObserver, BlindObserver {

    private val _liveInfo = MutableLiveData<LiveInfoResult?>()
    override val liveInfo: LiveData<LiveInfoResult?> = _liveInfo

    private val _cart = MutableLiveData<CalreDexReplayExtraResult?>()
    override val cart: LiveData<CalreDexReplayExtraResult?> = _cart

    private val _loading = MutableLiveData<Boolean>()
    /**
     * Repeated identical values are dropped, so observers see only real transitions.
     */
    override val loading: LiveData<Boolean> =
        _loading.distinctUntilChanged()

    private val _blind = MutableLiveData<Boolean>()
    override val blind: LiveData<Boolean> = _blind.distinctUntilChanged()

    private val _overlay = MutableLiveData<Boolean>()
    override val overlay: LiveData<Boolean> = _overlay.distinctUntilChanged()

    // A blinded broadcast reports BLIND regardless of its own status
    override val viewerStatus: LiveData<y_2?> = liveInfo.map { liveInfo ->
        when {
            liveInfo?.display?.blind.d() -> y_2.BLIND
            else -> liveInfo?.status
        }
    }

    override fun C0(fullscreen: Boolean) {
        // While blinded the fullscreen change is ignored, and the base class is never called.
        if (blind.value == true) return
        super.C0(fullscreen)
    }

    override fun setCart(cart: CalreDexReplayExtraResult?) {
        _cart.value = cart
        // Null cart is stored for observers but not forwarded, since listeners take a non-null
        // value.
        P0().forEach { state ->
            if (state is ViewerStateListener) cart?.let { state.onCartChanged(it) }
        }
    }

    override fun setBlind(value: Boolean) {
        _blind.value = value
        P0().forEach { state ->
            if (state is ViewerStateListener) state.onBlindChanged(value)
        }
    }

    override fun setLiveInfo(value: LiveInfoResult?) {
        // The SDK config manager is updated before the LiveData, including with null.
        ShoppingLiveViewerSdkConfigsManager.setLiveInfo(value)
        _liveInfo.value = value
        // Null live info is stored but not sent to listeners.
        P0().forEach { state ->
            if (state is ViewerStateListener) value?.let { state.onLiveInfoChanged(it) }
        }
    }

    override fun setLoading3(value: Boolean) {
        _loading.value = value
        P0().forEach { state ->
            if (state is ViewerStateListener) state.onLoadingChanged3(value)
        }
    }

    /**
     * Retry action is only forwarded to listeners, not kept in this view model.
     */
    override fun setRetryAction(action: (() -> Unit)?) {
        P0().forEach { state ->
            if (state is ViewerStateListener) state.setRetryAction(action)
        }
    }

    /**
     * Overlay has no listener callback; only LiveData observers see it.
     */
    override fun setOverlay(value: Boolean) {
        _overlay.value = value
    }
}
