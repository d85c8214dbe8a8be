package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.PipController
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.PipCompatHost
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.CalreDexInAppPip
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags
import com.navercorp.android.selective.livecommerceviewer.tools.extension.updateWindowFlags
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.snackbar.ShoppingLiveCommonSnackBar
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlayerEventListener
import logging.Logger
import shortclip.ClipStatus
import res.R

/**
 * PiP 관리자의 기본 클래스
 *
 * 이 클래스는 Picture in Picture (PiP) 기능의 관리를 담당하는 추상 클래스로,
 * 서브클래스에서 상속하여 PiP 기능을 구현할 수 있습니다.
 *
 * @param activity PiP 모드에서 실행될 활동.
 * @param viewerRequestInfo 시청 요청 정보.
 * @param endPrismPlayerView PiP 모드에서 사용할 플레이어 뷰.
 */
abstract class BasePipManager(
    private val activity: Activity,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val endPrismPlayerView: PrismPlayerView,
) : PlayerEventListener {
    /**
     * The companion state is shared by every manager instance in the process, not kept per screen.
     */
    companion object {
        private val logTag = BasePipManager::class.java.simpleName

        const val REQUEST_CODE_PIP_SETTINGS = 12000
        const val PIP_TRANSITION_DELAY_MS = 300L
        const val DELAY_SHORT_MS = 500L
        
        /**
         * Written only by dispatchPipEvent, so it reflects the last PiP visibility event
         * dispatched by any instance. Stays true until an exit event or resetPipActive.
         */
        private var pipActive = false

        /**
         * True only when activity PiP is allowed and a PiP visibility event of true is the latest
         * one recorded.
         */
        val isPipAvailable: Boolean
            get() = isActivityPipAvailable() && isPipActive()

        fun isActivityPipAvailable(): Boolean = !FeatureFlags.isPipUnsupported() && ShoppingLiveViewerSdkConfigsManager.isActivityViewer()

        fun isPipActive(): Boolean = pipActive

        fun resetPipActive() {
            pipActive = false
        }

        /** A PiP window of the viewer shows (the overlay PiP, which outlives the viewer's activity). */
        fun setPipActive() {
            pipActive = true
        }

        fun startPlaybackService(context: Context?) {
            // A null context or a failed PlaybackService check makes this a no-op.
            if (context == null || !PlaybackService.isSessionActive(1399)) {
                return
            }
            PlaybackService.startSession(context, 1399)
        }
        
        /**
         * Fragment viewers get PipManager and every other configuration gets ActivityPipManager,
         * so callers never choose the subclass.
         */
        fun create(
            activity: Activity,
            viewerRequestInfo: CalreDexViewerRequestInfo,
            endPrismPlayerView: PrismPlayerView,
            layoutOsPip: View,
        ): BasePipManager =
            if (ShoppingLiveViewerSdkConfigsManager.isFragmentViewer()) {
                PipManager(activity, viewerRequestInfo, endPrismPlayerView, layoutOsPip)
            } else {
                ActivityPipManager(activity, viewerRequestInfo, endPrismPlayerView, layoutOsPip)
            }

        /**
         * Each getter resolves the resource again on every access, so it follows the current
         * locale instead of caching a string.
         */
        val pipTitle: String get() = ResourceUtils.getString(R.string.pip_title)
        val pipMessage: String get() = ResourceUtils.getString(R.string.pip_message)
        val pipButtonText: String get() = ResourceUtils.getString(R.string.pip_button_text)
        val pipCancelText: String get() = ResourceUtils.getString(R.string.pip_cancel_text)
        val pipDialogTitle: String get() = ResourceUtils.getString(R.string.pip_dialog_title)
        val pipDialogMessage: String get() = ResourceUtils.getString(R.string.pip_dialog_message)

        /** The PiP window's messages: before a live starts, while it pauses, while it is hidden. */
        fun defaultMessage(): String = ResourceUtils.getString(R.string.pip_default_message)
        fun temporaryMessage(): String = ResourceUtils.getString(R.string.pip_temporary_message)
        fun blindMessage(): String = ResourceUtils.getString(R.string.pip_blind_message)

        /** A short clip's messages: being readied, not open yet, restricted. */
        fun readyMessage(): String = ResourceUtils.getString(R.string.pip_ready_message)
        fun notOpenedMessage(): String = ResourceUtils.getString(R.string.pip_not_opened_message)
        fun restrictedMessage(): String = ResourceUtils.getString(R.string.pip_restricted_message)

        private const val PIP_SETTINGS_ACTION = "android.settings.PICTURE_IN_PICTURE_SETTINGS"
    }

    // 내부 속성
    private var pipController: PipController? = null
    private var pipCompatSession: CalreDexInAppPip? = null
    private var pipCompatHost: PipCompatHost? = null
    /**
     * Duplicates are kept and there is no removal, so a listener added twice is notified twice for
     * every event.
     */
    private val listeners = mutableListOf<PipEventListener>()

    /**
     * 사용자가 앱을 떠나려고 할 때 호출됩니다.
     * OS PiP 모드로 전환을 시도합니다.
     */
    fun onUserLeaveHint() {
        Logger.log(logTag, "$logTag > onUserLeaveHint > ${viewerRequestInfo.toLogString()}")
        // Passes false because a permission prompt should not be raised while the user is leaving
        // the app.
        enterPip(false)
    }

    /**
     * PiP 모드로 전환을 시도합니다.
     * PipController를 통해 PiP 모드 전환을 시도하고, 결과에 따라 적절한 이벤트를 발생시킵니다.
     *
     * @param showPermissionDialog 권한이 없을 때 리스너에 권한 요청을 전달할지 여부.
     */
    protected fun enterPip(showPermissionDialog: Boolean) {
        // PiP 사용 가능 여부 확인
        if (!ShoppingLiveViewerSdkUiConfigsManager.isPipEnable()) {
            // With PiP disabled in the UI config, nothing changes: no window flags, no callbacks,
            // no events.
            return
        }

        // 특정 조건에서 PiP 전환 전에 Activity의 윈도우 플래그 갱신
        FeatureFlags.run {
            // The window flags are updated before the controller is asked to enter PiP, so the
            // window is already in the changed state when the transition starts.
            if (this.isPipUnsupported()) {
                activity.updateWindowFlags(false)
            }
        }

        // PipController를 사용해 PiP 모드 전환 시도
        pipController?.startPip(
            endPrismPlayerView,
            {
                // The order matters here. The compat session is hidden first, then pipActive is
                // set and listeners are notified, then the OS success event fires, and the
                // snackbar callback runs last.
                Logger.log(logTag, "$logTag > onOsPipSuccess > ${viewerRequestInfo.toLogString()}")
                // PiP 성공 시 호환 세션 숨김
                pipCompatSession?.hidePip(true)
                // PiP 이벤트 디스패치
                dispatchPipEvent(true)
                // OS PiP 성공 이벤트 디스패치
                dispatchOsPipSuccess()
                // 스낵바에 등록된 콜백 호출
                ShoppingLiveCommonSnackBar.getCallback()?.invoke()
            },
            { error: PipController.PipError ->
                // PiP 오류 처리
                handlePipError(error, showPermissionDialog)
            },
        )
    }

    /**
     * Only NO_PERMISSION is handled, and only when the config allows the dialog and the caller
     * asked for it. Every other error is dropped silently.
     */
    private fun handlePipError(error: PipController.PipError, showPermissionDialog: Boolean) {
        if (error == PipController.PipError.NO_PERMISSION
            && ShoppingLiveViewerSdkConfigsManager.isUsePipPermissionDialog()
            && showPermissionDialog
        ) {
            // The lambda is handed to the listeners, not run here. The settings screen opens only
            // if a listener invokes it. Its result arrives with REQUEST_CODE_PIP_SETTINGS.
            val callback = {
                val intent = Intent(
                    PIP_SETTINGS_ACTION,
                    Uri.parse("package:${activity.baseContext.packageName}"),
                )
                activity.startActivityForResult(intent, REQUEST_CODE_PIP_SETTINGS)
            }

            // Every listener gets the same callback, so the settings screen can be opened once per
            // listener that invokes it.
            listeners.forEach {
                it.requestPermission(callback)
            }
        }
    }

    private fun dispatchOsPipSuccess() {
        Logger.log(logTag, "$logTag > osPipSuccessEvent > ${viewerRequestInfo.toLogString()}")
        listeners.forEach {
            it.onOsPipSuccess()
        }
        // The SDK-level viewer listener is notified after the internal listeners.
        getViewerEventListener()?.onOsPipSuccess()
    }

    /**
     * PiP 모드의 변화를 처리합니다.
     *
     * @param isInPipMode PiP 모드 여부
     */
    fun onPictureInPictureModeChanged(isInPipMode: Boolean) {
        Logger.log(logTag, "$logTag > onPictureInPictureModeChanged > pip:$isInPipMode> ${viewerRequestInfo.toLogString()}")

        // PiP 모드가 종료된 경우 이벤트 디스패치
        if (!isInPipMode) {
            // Entering PiP does not dispatch a visibility event here, because that happens in the
            // enterPip success callback. Only the exit is mirrored, and it clears pipActive before
            // listeners and the controller hear about the mode change.
            dispatchPipEvent(false)
        }

        // OS PiP 모드 변화 이벤트 전달 후 PipController에 전달
        dispatchOsPipModeChanged(isInPipMode)
        // The controller is told last, after all listeners have seen the new mode.
        pipController?.onVisibilityChanged(isInPipMode)
    }

    /**
     * OS PiP 모드의 변화를 처리합니다.
     * PiP 모드의 변화를 확인하고, 관련 이벤트를 발생시킵니다.
     *
     * @param isPipMode PiP 모드 여부
     */
    private fun dispatchOsPipModeChanged(isPipMode: Boolean) {
        Logger.log(logTag, "$logTag > osPipEvent > pip:$isPipMode > ${viewerRequestInfo.toLogString()}")
        // 등록된 모든 리스너에 PiP 모드 변화 전달
        listeners.forEach {
            it.onOsPipModeChanged(isPipMode)
        }
        // Viewer의 PiP 모드 이벤트 전달
        getViewerEventListener()?.onOsPipModeChanged(isPipMode)
    }

    /**
     * PiP 리스너를 추가합니다.
     *
     * @param listener 추가할 PiP 이벤트 리스너
     */
    fun addListener(listener: PipEventListener) {
        listeners.add(listener)
    }

    /**
     * PiP 모드에서 새로고침 버튼 클릭 이벤트를 디스패치합니다.
     */
    protected fun dispatchPipRefresh() {
        Logger.log(logTag, "$logTag > clickPipRefresh > ${viewerRequestInfo.toLogString()}")
        listeners.forEach {
            it.onPipReloadRequested()
        }
    }

    /**
     * PiP 모드의 변화를 이벤트로 발생시킵니다.
     *
     * @param isPipMode PiP 모드 여부
     */
    protected fun dispatchPipEvent(isPipMode: Boolean) {
        Logger.log(logTag, "$logTag > pipEvent > pip:$isPipMode > ${viewerRequestInfo.toLogString()}")
        // The shared flag is set before listeners run, so a listener that reads isPipActive sees
        // the new value.
        pipActive = isPipMode
        listeners.forEach {
            it.onPipVisibilityChanged(isPipMode)
        }
    }

    open fun onPipVisibilityChanged(isVisible: Boolean) {}
    
    open fun onStatusChanged(status: ClipStatus) { }
    open fun onImageUrlChanged(imageUrl: String) { }
    open fun onBufferingChanged(isBuffering: Boolean) { }
    /** Whether the live's standby video plays (its player reaches this manager as the standby manager's listener). */
    var standbyPlayerShown: Boolean = false
        private set

    fun setHasStandbyPlayer(hasStandbyPlayer: Boolean) {
        standbyPlayerShown = hasStandbyPlayer
    }

    open fun onPlayerReady() { }
    open fun onPlaybackEnded() { }
    open fun onPlayerError() { }
    open fun onPipReady() { }
    
    abstract fun onPlaybackInfoChanged(playbackInfo: BroadcastState)
    
    open fun onSeek(currentTime: Int) { }
    open fun onPipStopped() { }
    open fun onPipDismissed() { }

    abstract fun release()

    abstract fun bindOverlayPip(container: OverlayPipBackInfo?, isReplay: Boolean)

    /**
     * PiP Controller 설정 메서드
     *
     * @param pipController 설정할 새로운 PipController 인스턴스
     */
    protected fun setPipController(pipController: PipController?) {
        // While this is null, enterPip does nothing at all: no success event and no error
        // handling.
        this.pipController = pipController
    }

    /**
     * PiP Controller 가져오기 메서드
     *
     * @return 현재 설정된 PipController 인스턴스 또는 null
     */
    protected fun getPipController(): PipController? = pipController

    /**
     * PipCompatSession 설정
     *
     * @param pipCompatSession 설정할 새로운 CalreDexInAppPip 인스턴스
     */
    protected fun setPipCompatSession(pipCompatSession: CalreDexInAppPip?) {
        this.pipCompatSession = pipCompatSession
    }

    /**
     * PiP 모드에서 사용할 호환 세션을 가져옵니다.
     *
     * @return CalreDexInAppPip 인스턴스 또는 null
     */
    protected fun getPipCompatSession(): CalreDexInAppPip? = pipCompatSession
    
    /**
     * PipCompatHost 설정 메서드
     *
     * @param pipSession 설정할 새로운 PipCompatHost 인스턴스
     */
    protected fun setPipCompatHost(pipSession: PipCompatHost?) {
        this.pipCompatHost = pipSession
    }
    
    /**
     * PipCompatHost 가져오기 메서드
     *
     * @return 현재 설정된 PipCompatHost 인스턴스 또는 null (설정되지 않음)
     */
    protected fun getPipCompatHost(): PipCompatHost? = pipCompatHost

    /**
     * 리스너 목록 가져오기
     * 현재 등록된 PIP 이벤트 리스너 목록을 반환합니다.
     *
     * @return 등록된 리스너 목록
     */
    fun getListeners(): List<PipEventListener> = listeners

    /**
     * Viewer Event 리스너 가져오기
     * Shopping Live Viewer의 이벤트 리스너를 반환합니다.
     *
     * @return Viewer Event 리스너 또는 null (설정되지 않음)
     */
    protected fun getViewerEventListener(): ShoppingLiveViewerSdkManager.CalreDexViewerEventListener? =
        ShoppingLiveViewerSdkManager.viewerEventListener
}
