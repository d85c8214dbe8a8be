/*
 * Holds the live viewer's screen state as LiveData and passes updates on to the entries of
 * commentStates that are ViewerEventReceiver instances. Most setters first write a MutableLiveData
 * and then call the matching receiver method, so observers and receivers get the same value. Other
 * calls are only forwarded and store nothing. Many streams are exposed through
 * distinctUntilChanged, so their observers skip repeated equal values while the backing field
 * still takes every write. Setters assign LiveData.value, which must happen on the main thread.
 */
package fenviria.viewer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import app.live.session.CalreDexViewerSessionIoNoticeResult
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerViewModel
import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import shopping.live.result.CalreDexExtraResult

internal class ViewerViewModel(
    viewerRequestInfo: CalreDexViewerRequestInfo
) : LiveViewerViewModel(viewerRequestInfo),
    ViewerUpdateListener,
    ChatDataStore,
    ViewerPlaybackListener,
    ViewerStatusListener,
    LiveDataStore,
    ViewerLoadingListener,
    ViewerRequestListener,
    ViewerLifecycleListener {

    /**
     * Built as a MutableLiveData but typed as LiveData, so setLiveInfo casts it back to write it.
     * It has no distinctUntilChanged wrapper, so every set reaches observers, even an equal one.
     */
    private val liveInfo: LiveData<LiveInfoResult?> = MutableLiveData<LiveInfoResult?>()
    override fun getLiveInfoData(): LiveData<LiveInfoResult?> = liveInfo

    private val viewTypeMutable = MutableLiveData<BroadcastState?>()
    /**
     * Observers of getBroadcastStateData see a value only when it differs from the last one
     * delivered. setViewType still reads the raw viewTypeMutable value.
     */
    private val viewTypeData: LiveData<BroadcastState?> = viewTypeMutable.distinctUntilChanged()
    override fun getBroadcastStateData(): LiveData<BroadcastState?> = viewTypeData

    // View type that was shown before the latest change
    private var previousViewType: BroadcastState? = null
    /**
     * Read on demand rather than observed, and holds whatever applyViewType last stored.
     */
    override fun getPreviousStatus(): BroadcastState? = previousViewType

    private val productInfoMutable = MutableLiveData<CalreDexExtraResult?>()
    /**
     * Holds the merged result built by updateProduct, not just the latest argument.
     */
    private val productInfo: LiveData<CalreDexExtraResult?> = productInfoMutable.distinctUntilChanged()
    override fun getExtraResultData(): LiveData<CalreDexExtraResult?> = productInfo

    /**
     * Written only by setPlaying2 through a cast. With no distinct wrapper, each equal value is
     * delivered again.
     */
    private val playing: LiveData<Boolean> = MutableLiveData<Boolean>()
    override fun getPlayingData(): LiveData<Boolean> = playing

    private val loungeVisibleMutable = MutableLiveData<Boolean>()
    private val loungeVisible: LiveData<Boolean> = loungeVisibleMutable.distinctUntilChanged()
    override fun getBannerVisibleData(): LiveData<Boolean> = loungeVisible

    private val loadingMutable = MutableLiveData<Boolean>()
    private val loading: LiveData<Boolean> = loadingMutable.distinctUntilChanged()
    override fun getLoading(): LiveData<Boolean> = loading

    private val bannerMutable = MutableLiveData<CalreDexViewerSessionIoNoticeResult?>()
    private val banner: LiveData<CalreDexViewerSessionIoNoticeResult?> = bannerMutable.distinctUntilChanged()
    override fun getNoticeData(): LiveData<CalreDexViewerSessionIoNoticeResult?> = banner
    private val secondaryBannerMutable = MutableLiveData<CalreDexViewerSessionIoNoticeResult?>()
    private val secondaryBanner: LiveData<CalreDexViewerSessionIoNoticeResult?> = secondaryBannerMutable.distinctUntilChanged()
    override fun getNoticeResultData(): LiveData<CalreDexViewerSessionIoNoticeResult?> = secondaryBanner

    private val mutedMutable = MutableLiveData<Boolean>()
    private val muted: LiveData<Boolean> = mutedMutable.distinctUntilChanged()
    override fun getMuted(): LiveData<Boolean> = muted

    private val statusMutable = MutableLiveData<PromotionResponse>()
    private val status: LiveData<PromotionResponse> = statusMutable.distinctUntilChanged()
    override fun getPromotionData(): LiveData<PromotionResponse> = status

    private val pausedMutable = MutableLiveData<Boolean>()
    private val paused: LiveData<Boolean> = pausedMutable.distinctUntilChanged()
    override fun getPaused(): LiveData<Boolean> = paused

    /**
     * No sources are added here, and setRecording writes it directly like a MutableLiveData.
     */
    private val recordingMutable = MediatorLiveData<Boolean>()
    private val recording: LiveData<Boolean> = recordingMutable.distinctUntilChanged()
    override fun getRecording(): LiveData<Boolean> = recording

    /**
     * A plain field rather than LiveData: changing it notifies nobody, and callers poll it through
     * getLastEventTime.
     */
    private var lastEventTime: Long? = null
    override fun getLastEventTime(): Long? = lastEventTime
    override fun setLastEventTime(time: Long?) {
        lastEventTime = time
    }

    // The page's enabled flag is the chat's collapse (the page's buttons show while the chat lies
    // collapsed, the chat expanded covers them), and its closed flag; nothing here tells the
    // receivers of them.
    private val enabledData = MutableLiveData<Boolean>()
    private val closedData = MutableLiveData<Boolean>()
    private val writeChatVisible = MutableLiveData<Boolean>()
    override fun getEnabledData(): LiveData<Boolean> = enabledData
    override fun getClosedData(): LiveData<Boolean> = closedData

    // The broadcast shows (no ad) at its live edge until the player says otherwise.
    private val adState = MutableLiveData(true)
    /**
     * Starts true, and timeMachineFinishViewShown starts false, so new observers get these values
     * at once without waiting for an update.
     */
    private val timeMachine = MutableLiveData(true)
    private val timeMachineFinishViewShown = MutableLiveData(false)
    /**
     * Has no sources here; setFinishViewVisible sets it directly, and equal repeats reach
     * observers.
     */
    private val finishState = MediatorLiveData<Boolean>()
    private var nextBroadcastId: Long? = null
    override fun getAdStateLiveData(): LiveData<Boolean> = adState
    override fun getTimeMachineLiveData(): LiveData<Boolean> = timeMachine
    override fun getTimeMachineFinishViewShownLiveData(): LiveData<Boolean> = timeMachineFinishViewShown
    override fun getFinishStateLiveData(): LiveData<Boolean> = finishState

    override fun setFinishViewVisible(visible: Boolean) {
        finishState.value = visible
    }

    override fun setNextBroadcastId(nextBroadcastId: Long?) {
        this.nextBroadcastId = nextBroadcastId
    }

    override fun setChatCollapsed(collapsed: Boolean) {
        enabledData.value = collapsed
    }

    override fun setWriteChatVisible(visible: Boolean) {
        writeChatVisible.value = visible
    }

    /**
     * A null info or a null requestParams clears the stored product info and skips the receivers.
     * Otherwise the new info is merged into the stored value through merge, or stored as is when
     * nothing is held yet. Receivers get the merged result together with the caller's force and
     * eventTime.
     */
    override fun updateProduct(info: CalreDexExtraResult?, requestParams: LiveRequestParams?, force: Boolean, eventTime: Long?) {
        if (info == null || requestParams == null) {
            productInfoMutable.value = null
        } else {
            val mergedInfo = productInfoMutable.value?.merge(info, requestParams) ?: info
            // Stored before the receivers run, so productInfoMutable already holds the merged
            // value while they are called.
            productInfoMutable.value = mergedInfo
            // The safe cast skips entries that are not ViewerEventReceiver, here and in every
            // relay below.
            commentStates
                .asSequence()
                .mapNotNull { state ->
                    state as? ViewerEventReceiver
                }
                .forEach {
                    it.onProductInfoUpdated(mergedInfo, requestParams, force, eventTime)
                }
        }
    }

    /**
     * The value is stored first and then passed to receivers, so both see the same state.
     */
    override fun setPlaying2(value: Boolean) {
        (playing as MutableLiveData).value = value
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onPlayingChanged(value)
            }
    }

    /**
     * Only forwarded: nothing is stored, so only receivers in commentStates at the time of this
     * call learn of the request.
     */
    override fun updateRequestType(requestParamsType: RequestParamsType) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onRequestParamsRequested(requestParamsType)
            }
    }

    override fun onLoungeCoupon(doOnLoungeRegistered: () -> Unit) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onLoungeCallbackRegistered(doOnLoungeRegistered)
            }
    }

    override fun dismissOverlays() {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onLayerShown(true)
            }
    }

    override fun onLoungeJoin() {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onLoungeJoinRequested()
            }
    }

    /**
     * applyViewType must run before the assignment so that previousViewType gets the value being
     * replaced. Example: with A stored, setViewType(B) leaves previous A and current B. A second
     * setViewType(B) makes previous B, but observers of getBroadcastStateData hear nothing,
     * because distinctUntilChanged drops the repeat.
     */
    override fun setViewType(value: BroadcastState?) {
        applyViewType(viewTypeMutable.value)
        viewTypeMutable.value = value
    }

    /**
     * Can also be called on its own, which overwrites previousViewType without touching the
     * current view type.
     */
    override fun applyViewType(value: BroadcastState?) {
        previousViewType = value
    }

    /**
     * Receivers are told on every call, so they hear repeats that the distinct stream drops for
     * observers.
     */
    override fun setLoungeVisible(value: Boolean) {
        loungeVisibleMutable.value = value
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onLoungeVisibilityChanged(value)
            }
    }

    override fun setLiveInfo(info: LiveInfoResult?) {
        // True only on the change from no info to some info. A null info, or any later non-null
        // one, gives false.
        val isFirstLiveInfo = (liveInfo as MutableLiveData).value == null && info != null
        // The status of the info already held is passed to withStatus. A null info gives null
        // here.
        val newLiveInfo = info?.withStatus(liveInfo.value?.status)
        // The config manager is updated before the LiveData, so it already holds the value
        // observers are about to get.
        ShoppingLiveViewerSdkConfigsManager.setLiveInfo(newLiveInfo)
        (liveInfo as MutableLiveData).value = newLiveInfo
        // The blind display overrides status: when the blind flag passes isTrue the view type is
        // BLIND, otherwise it is the info's status. A null info sets a null view type.
        setViewType(if (newLiveInfo?.displayType?.blind.isTrue()) BroadcastState.BLIND else newLiveInfo?.status)

        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                // forEach on a Sequence is inline, so this return leaves setLiveInfo itself. With
                // a null info no receiver is called, although the config manager, the LiveData and
                // the view type were already updated.
                it.onLiveInfoChanged(newLiveInfo ?: return, isFirstLiveInfo)
            }
    }

    /**
     * Calls release on each receiver and leaves every value stored here as it was.
     */
    override fun refresh() {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.release()
            }
    }

    override fun setStatus(value: PromotionResponse) {
        // Stored before the relay. Observers of getPromotionData skip an equal repeat, but
        // receivers still get it.
        statusMutable.value = value
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onStatusChanged(value)
            }
    }

    override fun setLoading2(value: Boolean) {
        loadingMutable.value = value
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onLoadingChanged(value)
            }
    }

    /**
     * A one-off message that is forwarded and not kept, so a receiver that is not present at call
     * time never gets it.
     */
    override fun setMessage(value: String) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onMessageReceived(value)
            }
    }

    /**
     * A null callback is passed on to the receivers as is.
     */
    override fun setBannerAction(callback: (() -> Unit)?) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onCallbackChanged(callback)
            }
    }

    override fun onResumed() {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onViewerResumed()
            }
    }

    override fun setBackgrounded(value: Boolean) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onBackgroundChanged(value)
            }
    }

    override fun setNotice(value: CalreDexViewerAnimDialogData) {
        commentStates
            .asSequence()
            .mapNotNull { state ->
                state as? ViewerEventReceiver
            }
            .forEach {
                it.onNoticeReceived(value)
            }
    }

    /**
     * This setter and the ones after it only store values, and no receiver is told.
     */
    override fun setPaused(value: Boolean) {
        pausedMutable.value = value
    }

    override fun setChatNotice(value: CalreDexViewerSessionIoNoticeResult?) {
        bannerMutable.value = value
    }

    override fun setFixedNotice(value: CalreDexViewerSessionIoNoticeResult?) {
        secondaryBannerMutable.value = value
    }

    override fun setMuted2(value: Boolean) {
        mutedMutable.value = value
    }

    override fun setRecording(value: Boolean) {
        // Sets the MediatorLiveData directly. Its distinctUntilChanged wrapper drops equal repeats
        // for observers of getRecording.
        recordingMutable.value = value
    }

}
