/*
 * Queues heads-up notices and shows them one at a time through showHeadUpLayer. Requests come from
 * init (an initial default notice), cart changes (a maintenance notice), the first start of
 * playback (the Dolby notice) and a repeating poll that runs while subtitles are on. Each request
 * passes the busy and config filters, is appended to the queue, and is released only when no layer
 * is showing and the swipe guide preference is set; otherwise the release waits until sound turns
 * off. The view reports a dismissal through updateCurrentHeadUpLayerShowing(false), which releases
 * the next entry, while player and lifecycle callbacks start, stop or reset the polling and flags.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.live.replay.CalreDexReplayExtraResult
import app.live.viewer.DataStore
import app.url.ServiceUrls
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState.FINISHED
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.RepeatingAction
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.UrlUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import logging.DebugLogger
import logging.Logger
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CalreDexViewerReplayHeadsUpViewModel(
    override val dataStore: DataStore
) : CalreDexViewerReplayBaseViewModel(),
    PlayerListener,
    DefaultLifecycleObserver {
    /**
     * postValue lets this be set from any thread; observers receive only the latest value if
     * several are posted before delivery.
     */
    private val _showHeadUpLayer = MutableLiveData<LayerNotice>()
    val showHeadUpLayer: LiveData<LayerNotice> = _showHeadUpLayer

    /**
     * FIFO buffer that holds notices while one is on screen, kept in arrival order with duplicates
     * allowed.
     */
    private val headUpLayerQueue: Queue<LayerNotice> = LinkedList()

    /**
     * Each tick launches a coroutine that requests a DefaultHeadUp notice, which goes through the
     * same busy and config filters and may be dropped.
     */
    private val subtitleHeadsUpPolling: RepeatingAction by lazy {
        RepeatingAction(POLLING_PERIOD_MS) {
            viewModelScope.launch {
                requestHeadUpLayer(LayerNotice.DefaultHeadUp())
            }
        }
    }

    // last headUp layer requested to show
    private var lastHeadsUpLayer: LayerNotice? = null

    // dequeue action deferred until the swipe guide has been shown
    private var actionAfterSwipeGuide: (() -> Unit)? = null

    /**
     * Cleared on onReadyChanged(false), so the Dolby notice is requested once per ready cycle.
     */
    private var isDolbyHeadsUpShown: Boolean = false

    /**
     * Read by restartSubtitleHeadsUpPolling, which does nothing while this is false.
     */
    var isSubtitleHeadsUpOn: Boolean = false
        private set

    /**
     * Set between onPause and onResume so that onResume restarts polling only after a real pause.
     */
    private var isStopped: Boolean = false

    /**
     * Set true when a notice is released and cleared by the view, which then triggers the next
     * release.
     */
    private var isCurrentHeadUpLayerShowing = false

    init {
        // bindView runs before the first request is made.
        bindView()
        requestInitialHeadUpLayer()
    }

    override fun onCartChanged(value: CalreDexReplayExtraResult) {
        requestMaintenanceNotice(value)
    }

    private fun dequeueHeadUpLayerIfNeeded() {
        val dequeueAction = {
            val isShowNextHeadUpLayerAvailable = isCurrentHeadUpLayerShowing.not()
                && headUpLayerQueue.size > 0

            if(isShowNextHeadUpLayerAvailable) {
                // peek is used for logging and lastHeadsUpLayer, then poll removes that same head
                // element; the size check above guarantees it is present.
                val headUpLayer = headUpLayerQueue.peek()

                // Marking the layer as showing before posting keeps a reentrant enqueue from
                // posting a second notice at once.
                updateCurrentHeadUpLayerShowing(true)

                Logger.log(
                    TAG,
                    "CalreDexViewerReplayHeadsUpViewModel > dequeueHeadUpLayerIfNeeded > liveId=${liveId}, HeadUpLayer=${headUpLayer.javaClass.simpleName}, isShowNextHeadUpLayerAvailable=$isShowNextHeadUpLayerAvailable"
                )

                lastHeadsUpLayer = headUpLayer
                headUpLayerQueue.poll()?.run(::postHeadUpLayer)
            }
        }
        if (CalreDexViewerPreference.instance.isSwipeGuideShown()) {
            dequeueAction()
        } else {
            // Only one deferred action is kept and later calls overwrite it, but the closure reads
            // the queue when it runs, so every queued notice is still taken in order.
            actionAfterSwipeGuide = dequeueAction
        }
    }

    private fun enqueueHeadUpLayer(headUpLayer: LayerNotice) {
        Logger.log(
            TAG,
            "CalreDexViewerReplayHeadsUpViewModel > enqueueHeadUpLayer > liveId=${liveId}, HeadUpLayer=${headUpLayer.javaClass.simpleName}, lastHeadUpLayer=${lastHeadsUpLayer?.run { javaClass.simpleName }} "
        )
        headUpLayerQueue.offer(headUpLayer)
        dequeueHeadUpLayerIfNeeded()
    }

    private fun requestInitialHeadUpLayer() {
        // The lambda passed to LayerNotice.Default sets this flag; once it has run, later
        // instances skip the initial notice.
        if (CalreDexViewerPreference.instance.isRewardPending()) return
        requestHeadUpLayer(LayerNotice.Default {
            CalreDexViewerPreference.instance.setRewardPending(true)
        })
    }

    private fun requestHeadUpLayer(headsUpLayer: LayerNotice) {
        // While busy, requests are dropped, not queued.
        if (busy) {
            return
        }
        // The SDK UI config can suppress a notice kind entirely.
        if (ShoppingLiveViewerSdkUiConfigsManager.isHideHeadsUpLayer(headsUpLayer)) {
            return
        }

        enqueueHeadUpLayer(headsUpLayer)
    }

    private fun restartSubtitleHeadsUpPolling() {
        // Stopping before starting keeps a second timer from running alongside the first.
        if (!isSubtitleHeadsUpOn || finished) return
        stopSubtitleHeadsUpPolling()
        subtitleHeadsUpPolling.start()
    }

    private fun stopSubtitleHeadsUpPolling() {
        subtitleHeadsUpPolling.stop()
    }

    private fun requestMaintenanceNotice(value: CalreDexReplayExtraResult) {
        if (!value.hasMaintenanceNotice) return
        requestHeadUpLayer(LayerNotice.MaintenanceNotice(null, value.maintenanceNoticeMessage))
    }

    fun onClickHeadUpLayerLink(
        url: String?,
        type: WebModalHeaderType = WebModalHeaderType.createHeader()
    ) {
        // A null or empty link is logged and ignored.
        if (url.isNullOrEmpty()) {
            Logger.log(TAG, "$TAG > liveId=${liveId} > onClickHeadUpLayerLink() url isNullOrEmpty")
            return
        }

        val resolvedUrl = ServiceUrls.resolveUrl(url)

        val validUrl = UrlUtils.findUrl(resolvedUrl)

        Logger.log(
            TAG,
            "$TAG > onClickHeadUpLayerLink() : liveId=${liveId}, url=$resolvedUrl, validUrl=$validUrl"
        )

        // No modal opens when findUrl finds nothing in the resolved URL.
        if (validUrl == null) {
            return
        }

        viewModelScope.launch {
            // controlsVisible is read after this 200 ms wait, so the modal size follows the
            // control state at that moment.
            delay(200)
            showWebView(
                ModalWebViewRequestInfo(
                    if (controlsVisible) {
                        ModalWebViewType.ExpandedViewType
                    } else {
                        ModalWebViewType.HalfViewType
                    },
                    type,
                    validUrl
                )
            )
        }
    }

    override fun onStartedChanged(started: Boolean) {
        // The flag is set right after the request, even if busy or config drops the notice, so it
        // is not retried until the next ready reset.
        if (started && !isDolbyHeadsUpShown) {
            requestHeadUpLayer(LayerNotice.DolbyHeadsUp())
            isDolbyHeadsUpShown = true
        }
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        // Losing readiness resets polling and every flag, but the queue and lastHeadsUpLayer keep
        // their contents.
        if (!ready) {
            stopSubtitleHeadsUpPolling()
            isSubtitleHeadsUpOn = false
            isCurrentHeadUpLayerShowing = false
            isStopped = false
            isDolbyHeadsUpShown = false
        }
    }

    fun updateCurrentHeadUpLayerShowing(isCurrentHeadUpLayerShowing : Boolean) {
        this.isCurrentHeadUpLayerShowing = isCurrentHeadUpLayerShowing
        viewModelScope.launch {
            // After 16 ms the captured parameter is checked, not the field, so only a false call
            // releases the next notice.
            delay(16)
            if (isCurrentHeadUpLayerShowing == false) {
                DebugLogger.log(TAG, "updateHeadUpLayerShowing > isShowing=$isCurrentHeadUpLayerShowing, liveId=$liveId")
                dequeueHeadUpLayerIfNeeded()
            }
        }
    }

    override fun onSoundOnChanged(isSoundOn: Boolean) {
        if (!isSoundOn) {
            // The deferred release runs once when sound turns off and is then cleared.
            actionAfterSwipeGuide?.invoke()
            actionAfterSwipeGuide = null
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        if (!isLoading) {
            // Falls back to false when the overlay PIP holder has no info.
            isSubtitleHeadsUpOn = OverlayPipBackInfoHolder.getInfo()?.isSubtitleHeadsUpOn ?: false
            restartSubtitleHeadsUpPolling()
        }
    }

    override fun onMediaTextChanged(mediaText: MediaText?) {
        if (mediaText == null) {
            isSubtitleHeadsUpOn = false
            stopSubtitleHeadsUpPolling()
        } else {
            isSubtitleHeadsUpOn = true
            restartSubtitleHeadsUpPolling()
        }
    }

    override fun onSeekFinished(position: Long, isSeekByUser: Boolean) {
        // Polling is restarted only for seeks that end while the player state is FINISHED.
        if (dataStore.playerState == FINISHED) {
            restartSubtitleHeadsUpPolling()
        }
    }

    override fun onStateChanged(state: PlayerState) {
        when (state) {
            // Reaching FINISHED stops polling; other states leave it unchanged.
            FINISHED -> stopSubtitleHeadsUpPolling()
            else -> {}
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Marks the pause so onResume knows to restart polling.
        isStopped = true
        stopSubtitleHeadsUpPolling()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Polling restarts only after a pause, and restartSubtitleHeadsUpPolling still checks its
        // own conditions.
        if (isStopped) {
            restartSubtitleHeadsUpPolling()
        }
        isStopped = false
    }

    private fun postHeadUpLayer(value: LayerNotice) {
        _showHeadUpLayer.postValue(value)
    }

    companion object {
        private val TAG = CalreDexViewerReplayHeadsUpViewModel::class.java.simpleName
        /**
         * 1000 * 60 * 10 = 600000 ms, so the polling period is ten minutes.
         */
        private const val POLLING_PERIOD_MS: Long = 1000 * 60 * 10
    }
}
