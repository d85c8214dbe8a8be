/*
 * Drives one replay page of a pager: it loads the replay's data, chooses what to play, and exposes
 * the page's UI state as LiveData. onPageSelected starts a before-starting flow with this instance
 * as its callback. That flow's onStartingReady sends the live info, replay extras, reply/FAQ,
 * subtitle and watched requests, and their results go into the shared dataStore and this class's
 * LiveData. Many MediatorLiveData flags recompute whenever one of their page-state sources emits,
 * while player, lifecycle, network and polling callbacks update the standby image, error dialogs
 * and LCS/DT/PV statistics. onPageReleased undoes what selection and loading set, so the same
 * instance can be selected again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import android.net.Network
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import error.RetrofitError
import analytics.AnalyticsEvent as ShoppingLiveClickCode
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.FlickingDirection
import com.navercorp.android.selective.livecommerceviewer.data.common.model.MessagePopupType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult as PlaybackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.toPlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.isPlayingState
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.LcsRequestHelper
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction as OneShot
import com.navercorp.android.selective.livecommerceviewer.tools.extension.ActionWithCallbacks
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendViewerParams
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApiByZip
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonWithout
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkChangeCallback
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingManager
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.tools.polling.CalreDexViewerPollingManager
import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.BeforeStartingCallback
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.CalreDexViewerBeforeStartingReplay
import com.navercorp.android.selective.livecommerceviewer.ui.common.NudgeViewModel as CalreDexViewerNudgeHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewProvider
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants as ShoppingLiveViewerConstants
import app.live.viewer.ViewerViewModel as ShoppingLiveViewerDataStore
import config.ConfigurationResponse as InitConfigurationResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger as ShoppingLiveViewerDebugLogger
import logging.ShoppingLiveViewerLogger
import app.live.replay.CalreDexReplayExtraResult as ReplayExtraResult
import app.state.FaqList as FaqListResult
import app.state.ReplyAndFaqInfo
import app.state.ReplyList as ReplyListResult
import app.state.SubtitleInfo as SubtitleValidResult
import app.live.api.BeforeStartingRepository
import url.ShoppingLiveViewerUrls
import url.ShortClipUrlMaker

/**
 * Implements the player, player-event, before-starting, lifecycle and network callbacks itself.
 * The same instance is passed as the callback to the before-starting flow and as the listener to
 * NetworkCallbackHelper, so those sources call back into this page's state.
 */
internal class CalreDexViewerReplayViewModel(
    protected override val dataStore: ShoppingLiveViewerDataStore
) : CalreDexViewerReplayBaseViewModel(), PlayerListener, PlayerEventListener, BeforeStartingCallback,
    DefaultLifecycleObserver, NetworkChangeCallback {

    /**
     * Overrides the base member with the store passed to the constructor, so both names refer to
     * one object.
     */
    override val shoppingViewModel get() = dataStore

    private val _serviceLogo = MutableLiveData<String?>()
    val serviceLogo: LiveData<String?> = _serviceLogo

    private val _isServiceLogoVisible = MutableLiveData<Boolean>()
    /**
     * distinctUntilChanged drops repeated values, so setting true twice in a row reaches observers
     * once. Public values without it, such as playbackInfo, seekToFirstFrame, isSubTitlePossible
     * and checkSwipe, deliver every set, even an equal one.
     */
    val isServiceLogoVisible: LiveData<Boolean> = _isServiceLogoVisible.distinctUntilChanged()

    private val _isLayoutProfileVisible = MutableLiveData<Boolean>()
    val isLayoutProfileVisible: LiveData<Boolean> = _isLayoutProfileVisible.distinctUntilChanged()

    private val _isWatermarkVisible = MediatorLiveData<Boolean>()
    val isWatermarkVisible: LiveData<Boolean> = _isWatermarkVisible.distinctUntilChanged()

    /**
     * The lazy delegate defers construction until first access, which happens in the
     * isPlayNudgeAnim initializer below, after _nudgeVisibility has been assigned. Kotlin runs
     * property initializers in declaration order, so an eager initializer here would read
     * _nudgeVisibility before it is set.
     */
    private val nudgeHelper by lazy { CalreDexViewerNudgeHelper(_nudgeVisibility) }

    private val _seasonalLogoUrl = MutableLiveData<String?>()
    val seasonalLogoUrl: LiveData<String?> = _seasonalLogoUrl.distinctUntilChanged()

    private val _playerInfo = MutableLiveData<PlaybackInfo?>()
    /**
     * Written by the preview path, the time-machine path and the HLS path through setPlayerInfo,
     * and set to null again in onPageReleased.
     */
    val playbackInfo: LiveData<PlaybackInfo?> = _playerInfo

    private val _standbyImageUrl = MutableLiveData<String?>()
    val standbyImageUrl: LiveData<String?> = _standbyImageUrl.distinctUntilChanged()

    /**
     * Set only when live info reports a replay that is still being prepared but can be played
     * through the live time machine. While it is true, onLoaded emits seekToFirstFrame and onError
     * may show a service error; onPageReleased clears it.
     */
    private var isPlayedWithTimeMachine = false

    private val _isStandbyImageVisible = MutableLiveData<Boolean>()
    val isStandbyImageVisible: LiveData<Boolean> = _isStandbyImageVisible.distinctUntilChanged()

    private val _seekToFirstFrame = MutableLiveData<Unit>()
    /**
     * Receives Unit on each onLoaded call during time-machine playback, and only then.
     */
    val seekToFirstFrame: LiveData<Unit> = _seekToFirstFrame

    /** Whether the replay plays again from its start when it ends; a replay plays once. */
    val isRepeat: LiveData<Boolean> = MutableLiveData(false)

    private val _isViewNonePlayerVisible = MediatorLiveData<Boolean>()
    val isViewNonePlayerVisible: LiveData<Boolean> = _isViewNonePlayerVisible.distinctUntilChanged()

    /**
     * Follows the title in the store's live info. A null live info gives a null title, which makes
     * the marquee flag false.
     */
    val title: LiveData<String?> = dataStore.liveInfo.map { it?.title }.distinctUntilChanged()

    private val _isStartTitleMarquee = MediatorLiveData<Boolean>()
    val isStartTitleMarquee: LiveData<Boolean> = _isStartTitleMarquee.distinctUntilChanged()

    private val _viewCount = MutableLiveData<Long>()
    val viewCount: LiveData<Long> = _viewCount.distinctUntilChanged()

    private val _isViewCountAndBadgeVisible = MediatorLiveData<Boolean>()
    val isViewCountAndBadgeVisible: LiveData<Boolean> = _isViewCountAndBadgeVisible.distinctUntilChanged()

    val profileThumbnail: LiveData<String?> =
        broadcastLiveData.map { it?.profileUrl }.distinctUntilChanged()

    private val _isFaqVisible = MediatorLiveData<Boolean>()
    val isFaqVisible: LiveData<Boolean> = _isFaqVisible.distinctUntilChanged()

    private val _isRotateViewVisible = MediatorLiveData<Boolean>()
    val isRotateViewVisible: LiveData<Boolean> = _isRotateViewVisible.distinctUntilChanged()

    private val _isTvBlindVisible = MediatorLiveData<Boolean>()
    val isTvBlindVisible: LiveData<Boolean> = _isTvBlindVisible.distinctUntilChanged()

    private val _landscapeBgUrl = MutableLiveData<String?>()
    val landscapeBgUrl: LiveData<String?> = _landscapeBgUrl.distinctUntilChanged()

    private val _isSpaceBottomVisible = MediatorLiveData<Boolean>()
    val isSpaceBottomVisible: LiveData<Boolean> = _isSpaceBottomVisible.distinctUntilChanged()

    private val _isBackShortClipVisible = MediatorLiveData<Boolean>()
    val isBackShortClipVisible: LiveData<Boolean> = _isBackShortClipVisible.distinctUntilChanged()

    private val _isPagerEnabled = MutableLiveData<Boolean>()
    val isPagerEnabled: LiveData<Boolean> = _isPagerEnabled.distinctUntilChanged()

    private val _isSubTitlePossible = MutableLiveData<Boolean>()
    val isSubTitlePossible: LiveData<Boolean> = _isSubTitlePossible

    private val _isDrawerEnabled = MediatorLiveData<Boolean>()
    val isDrawerEnabled: LiveData<Boolean> = _isDrawerEnabled.distinctUntilChanged()

    private val _nudgeVisibility = MediatorLiveData<Int>()
    val nudgeVisibility: LiveData<Int> = _nudgeVisibility.distinctUntilChanged()

    val isPlayNudgeAnim: LiveData<Boolean> = nudgeHelper.dismiss

    val openRightDrawer: LiveData<Unit> = nudgeHelper.reset

    private val isDrawerSlided: LiveData<Boolean> = nudgeHelper.toggle

    private val _isLayoutUserActionVisible = MediatorLiveData<Boolean>()
    val isLayoutUserActionVisible: LiveData<Boolean> = _isLayoutUserActionVisible.distinctUntilChanged()

    private val _isBrandDayBadgeVisible = MediatorLiveData<Boolean>()
    val isBrandDayBadgeVisible: LiveData<Boolean> = _isBrandDayBadgeVisible.distinctUntilChanged()

    private val _isBrandDayLandingViewVisible = MediatorLiveData<Boolean>()
    val isBrandDayLandingViewVisible: LiveData<Boolean> = _isBrandDayLandingViewVisible.distinctUntilChanged()

    private val _isSoundOnButtonVisible = MediatorLiveData<Boolean>()
    val isSoundOnButtonVisible: LiveData<Boolean> = _isSoundOnButtonVisible.distinctUntilChanged()

    private val _isLandscapeBgVisible = MutableLiveData<Boolean>()
    val isLandscapeBgVisible: LiveData<Boolean> = _isLandscapeBgVisible.distinctUntilChanged()

    /**
     * Gate for the none-player view. It is set true after the live info request succeeds and also
     * after it fails, so a failed call does not hold that view back. onPageReleased sets it false.
     */
    private val isLiveInfoApiFinished = MutableLiveData<Boolean>()

    /**
     * Same gate for the replay extras request: both outcomes set it true, and onPageReleased
     * resets it.
     */
    private val isReplayExtraApiFinished = MutableLiveData<Boolean>()

    private val _isRecommendVisible = MutableLiveData<Boolean>()
    val isRecommendVisible: LiveData<Boolean> = _isRecommendVisible.distinctUntilChanged()

    private val _checkSwipe = MutableLiveData<FlickingDirection>()
    val checkSwipe: LiveData<FlickingDirection> = _checkSwipe

    /**
     * Player states seen since the last IDLE. onStateChanged fills it, and onError reads it to
     * tell whether playback ever reached PAUSED or PLAYING.
     */
    private val stateChanges: MutableSet<PrismPlayerApi.PlayerState> by lazy { mutableSetOf<PrismPlayerApi.PlayerState>() }

    /**
     * Direction given to the last onPageSelected. onStartingReady forwards it to checkSwipe once
     * the before-starting flow is done.
     */
    private var lastFlickingDirection: FlickingDirection = FlickingDirection.IDLE

    /**
     * Pending delayed marquee start. Each recompute cancels it first, so only the latest delay can
     * set the flag to true.
     */
    private var titleMarqueeJob: Job? = null

    private val replyAndFaqInfo: MutableLiveData<ReplyAndFaqInfo?> by lazy { MutableLiveData<ReplyAndFaqInfo?>() }

    /**
     * Built on the first requestPv after selection and kept until onPageReleased. While it is set,
     * later live-info changes do not build another action.
     */
    private var requestPvOnlyOneAction: OneShot<String>? = null

    /**
     * Built on the first failing DT request and reused by later failures. A successful DT request
     * or onPageReleased sets it back to null.
     */
    private var requestExternalRenewAccessTokenOnlyOneHelper: OneShot<Unit>? = null

    private val lcsRequestHelper: LcsRequestHelper by lazy { LcsRequestHelper(TAG, requestInfo) }

    /**
     * True from onStop until the next onStart. onStart uses it to tell a return from the
     * background apart from a first start.
     */
    private var isStopped = false

    private val pollingManager: PollingManager by lazy {
        CalreDexViewerPollingManager(requestInfo, null)
    }

    /**
     * Falls back to 30000 ms when there is no live info or no interval. requestDt then sends
     * durationTime 30000.
     */
    private val dtPollingIntervalInMillis: Long
        get() = liveInfo?.dtPollingIntervalInMillis ?: 30000L

    /**
     * Null until live info arrives. PV, DT and isStartPipPossible all depend on it.
     */
    val statUniqueId: String?
        get() = liveInfo?.statUniqueId

    /**
     * bindView() runs first, so the page gets the store's callbacks before anything is requested.
     * The mediator wiring follows, so each derived flag is recomputed whenever one of its sources
     * emits.
     */
    init {
        bindView()
        // The request's own image URLs give a background and standby image before any API reply.
        // onLiveInfoSuccess later overwrites them with the response's values.
        setLandscapeBgUrl(requestInfo.landscapeBgUrl)
        setStandbyImageUrl(requestInfo.standbyImageUrl)
        // Only preview requests fetch a stream here; every other page waits for onStartingReady.
        initPlayerForPreview(requestInfo)
        setIsBackShortClipVisible(requestInfo.isFromShortClip)
        initStartTitleMarquee()
        initIsViewCountAndBadgeVisible()
        initIsFaqVisible()
        initIsRotateViewVisible()
        initIsTvBlindVisible()
        initIsSpaceBottomVisible()
        initIsViewNonePlayerVisible()
        initIsLayoutUserActionVisible()
        initIsBrandDayBadgeVisible()
        initIsBrandDayLandingViewVisible()
        initNudgeVisibility()
        initIsDrawerEnabled()
        initIsSoundOnButtonVisible()
        initIsWatermarkVisible()
    }

    /**
     * Builds the LCS URL for the given reason and sends it once. Success and failure are only
     * logged, with no retry. Callers use it on selection of a non-preview page, on return from the
     * background, when loading ends, and when the closed state turns false.
     */
    private fun requestLcs(reason: FailReason) {
        val lcsRequestInfo = requestInfo.makeLcsRequestInfo(reason)
        requestApi(
            { agreementRepository.sendLcs(lcsRequestInfo.lcsUrl) },
            { _: Unit ->
                ShoppingLiveViewerLogger.info(TAG, "$TAG > requestLcs() success > liveId:$liveId > reason:$reason")
            },
            { error: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "$TAG > requestLcs() fail > liveId:$liveId > reason:$reason > errorCode=${error.errorCode}, message=${error.message}",
                    error.throwable
                )
            }
        )
    }

    /**
     * The badge and the landing view below split on brandDayUrl. With brand day exposed, portrait
     * orientation and a selected page, a blank or missing URL shows the badge, while a non-blank
     * URL shows the landing view, which also needs no popup, chat input or bottom sheet. Sources
     * that are not part of the formula only trigger a recompute.
     */
    private fun initIsBrandDayBadgeVisible() {
        fun updateIsBrandDayBadgeVisible() {
            _isBrandDayBadgeVisible.value = isPageSelected &&
                liveInfo?.exposeBrandDay.isTrue() &&
                !isLandscape &&
                liveInfo?.brandDayUrl.isNullOrBlank()
        }
        with(_isBrandDayBadgeVisible) {
            addSource(broadcastLiveData) { updateIsBrandDayBadgeVisible() }
            addSource(isPopupShowingData) { updateIsBrandDayBadgeVisible() }
            addSource(isErrorVisibleData) { updateIsBrandDayBadgeVisible() }
            addSource(isLandscapeData) { updateIsBrandDayBadgeVisible() }
            addSource(isBottomSheetShowingData) { updateIsBrandDayBadgeVisible() }
            addSource(isChatInputShowingData) { updateIsBrandDayBadgeVisible() }
        }
    }

    private fun initIsBrandDayLandingViewVisible() {
        fun updateIsBrandDayLandingViewVisible() {
            _isBrandDayLandingViewVisible.value = isPageSelected &&
                liveInfo?.exposeBrandDay.isTrue() &&
                !isLandscape &&
                liveInfo?.brandDayUrl.isNotNullOrBlank &&
                isPopupShowing.isFalse() &&
                !isChatInputShowing &&
                isBottomSheetShowingData.value.isFalse()
        }
        with(_isBrandDayLandingViewVisible) {
            addSource(broadcastLiveData) { updateIsBrandDayLandingViewVisible() }
            addSource(isPopupShowingData) { updateIsBrandDayLandingViewVisible() }
            addSource(isErrorVisibleData) { updateIsBrandDayLandingViewVisible() }
            addSource(isLandscapeData) { updateIsBrandDayLandingViewVisible() }
            addSource(isBottomSheetShowingData) { updateIsBrandDayLandingViewVisible() }
            addSource(isChatInputShowingData) { updateIsBrandDayLandingViewVisible() }
        }
    }

    /**
     * Eight sources feed one check. Each emission recomputes the flag from current state, not from
     * the emitted value.
     */
    private fun initIsDrawerEnabled() {
        with(_isDrawerEnabled) {
            addSource(playerStatus) { updateIsDrawerEnabled() }
            addSource(broadcastStateLiveData) { updateIsDrawerEnabled() }
            addSource(isErrorVisibleData) { updateIsDrawerEnabled() }
            addSource(isPopupShowingData) { updateIsDrawerEnabled() }
            addSource(isModalWebViewShowingData) { updateIsDrawerEnabled() }
            addSource(isKeyboardShowingData) { updateIsDrawerEnabled() }
            addSource(isChatInputShowingData) { updateIsDrawerEnabled() }
            addSource(isBottomSheetShowingData) { updateIsDrawerEnabled() }
        }
    }

    /**
     * When the page is not selected, the previous value is kept rather than set to false. Example:
     * an error shows on a selected page, isEnabled is false and is written; the same error on an
     * unselected page leaves the old value in place. onFlickingRight reads this flag before
     * opening the drawer.
     */
    private fun updateIsDrawerEnabled() {
        val isEnabled = !isErrorVisible && !isLandscape && !isClearMode && !isMinimized &&
            !isModalWebViewShowing && isChatInputShowing.isFalse() && isBottomSheetShowing.isFalse() &&
            ShoppingLiveViewerSdkUiConfigsManager.isContentLayerRightEnable()
        if (isPageSelected) {
            _isDrawerEnabled.value = isEnabled
        }
    }

    /**
     * Has three outcomes. INVISIBLE, while the drawer is slid, takes precedence over everything
     * else. VISIBLE applies when every condition holds, and GONE applies otherwise. Under Android
     * View rules, INVISIBLE keeps the nudge's layout space and GONE removes it.
     */
    private fun initNudgeVisibility() {
        fun updateNudgeVisibility() {
            // lazy means the conditions are evaluated only when the drawer is not slid.
            val isVisible by lazy {
                isPageSelected && !isErrorVisible && !isClearMode && !isLandscape &&
                    isChatInputShowing.isFalse() && isBottomSheetShowing.isFalse() &&
                    ShoppingLiveViewerSdkUiConfigsManager.isContentLayerRightEnable()
            }
            _nudgeVisibility.value = when {
                isDrawerSlided.value.isTrue() -> View.INVISIBLE
                isVisible -> View.VISIBLE
                else -> View.GONE
            }
        }
        with(_nudgeVisibility) {
            addSource(playerStatus) { updateNudgeVisibility() }
            addSource(broadcastStateLiveData) { updateNudgeVisibility() }
            addSource(isPopupShowingData) { updateNudgeVisibility() }
            addSource(isErrorVisibleData) { updateNudgeVisibility() }
            addSource(isDrawerSlided) { updateNudgeVisibility() }
            addSource(isLandscapeData) { updateNudgeVisibility() }
            addSource(isChatInputShowingData) { updateNudgeVisibility() }
            addSource(isBottomSheetShowingData) { updateNudgeVisibility() }
        }
    }

    /**
     * Only while playerInfo is still null does the store get the configuration held by
     * ShoppingLiveViewerSdkConfigsManager. saveInitConfiguration writes a fresh response to both
     * places.
     */
    private fun initConfigurationIfNeeded() {
        if (playerInfo == null) {
            dataStore.setPlayerConfig(ShoppingLiveViewerSdkConfigsManager.initConfigurationResult)
        }
    }

    /**
     * Does nothing outside the external viewer. The first failure builds a OneShot that passes
     * this error and retry action to the external token manager. Later failures call invokeOnce on
     * that same object instead of building a new one, so it keeps the error and retry action
     * captured at the first failure until the field is reset.
     */
    private fun renewExternalAccessToken(error: RetrofitError, onRetrySuccessAction: () -> Unit) {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }
        val helper = requestExternalRenewAccessTokenOnlyOneHelper
        if (helper != null) {
            helper.invokeOnce(Unit)
        } else {
            val newHelper = OneShot<Unit> {
                CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(error, onRetrySuccessAction)
            }
            setRequestExternalRenewAccessTokenOnlyOneHelper(newHelper)
            newHelper.invokeOnce(Unit)
        }
    }

    /**
     * Shown only on a selected page whose broadcast state is known and not blind, with a landscape
     * video. A null visibilityState does not equal false, so it hides the button.
     */
    private fun initIsRotateViewVisible() {
        fun isVisible(): Boolean =
            isPageSelected && visibilityState?.isBlind == false && isLandscapeVideo
        with(_isRotateViewVisible) {
            addSource(broadcastStateLiveData) { setIsRotateViewVisible(isVisible()) }
            addSource(isLandscapeVideoData) { setIsRotateViewVisible(isVisible()) }
            addSource(isLandscapeData) { setIsRotateViewVisible(isVisible()) }
        }
    }

    /**
     * Writes only for landscape videos. For portrait videos the flag keeps its previous value,
     * including the false set in onPageReleased and the calls from
     * onModalWebViewVisibilityChanged.
     */
    private fun setIsLandscapeBgVisible(value: Boolean) {
        if (isLandscapeVideo) {
            _isLandscapeBgVisible.value = value
        }
    }

    private fun initIsSoundOnButtonVisible() {
        with(_isSoundOnButtonVisible) {
            addSource(isLandscapeData) { setIsSoundOnButtonVisible(checkSoundOnButtonVisible()) }
            addSource(isSwipeGuideShowingData) { setIsSoundOnButtonVisible(checkSoundOnButtonVisible()) }
            addSource(isMinimizedData) { setIsSoundOnButtonVisible(checkSoundOnButtonVisible()) }
            addSource(_isViewNonePlayerVisible) { setIsSoundOnButtonVisible(checkSoundOnButtonVisible()) }
            addSource(isModalWebViewShowingData) { setIsSoundOnButtonVisible(checkSoundOnButtonVisible()) }
        }
    }

    /**
     * True only when the player is muted, the mute button was not clicked, no swipe guide is
     * showing, the page is not in PiP or minimized, and the none-player view is visible. Example:
     * muted and none-player view true, but the swipe guide is showing, gives false.
     * setIsSoundOnButtonVisible then adds its own gates.
     */
    private fun checkSoundOnButtonVisible(): Boolean {
        return CalreDexPrismPlayerManager.isMuted() && !PagerHelper.isMuteButtonClicked() &&
            !isSwipeGuideShowing && !isInPipMode && _isViewNonePlayerVisible.value.isTrue() && !isMinimized
    }

    private fun initIsSpaceBottomVisible() {
        // Needs a selected page, a known non-blind state and a request for bottom space. A null
        // state hides the space.
        fun isVisible(): Boolean =
            isPageSelected && visibilityState?.isBlind == false && isSpaceBottomNeeded
        with(_isSpaceBottomVisible) {
            addSource(broadcastStateLiveData) { setIsSpaceBottomVisible(isVisible()) }
            addSource(isSpaceBottomNeededData) { setIsSpaceBottomVisible(isVisible()) }
            addSource(isLandscapeData) { setIsSpaceBottomVisible(isVisible()) }
        }
    }

    private fun initIsTvBlindVisible() {
        // The inverse of the non-blind checks used by FAQ and rotate. It shows only for a known
        // blind state on a selected page.
        fun isVisible(): Boolean = visibilityState?.isBlind == true && isPageSelected
        with(_isTvBlindVisible) {
            addSource(broadcastStateLiveData) { setIsTvBlindVisible(isVisible()) }
            addSource(isLandscapeData) { setIsTvBlindVisible(isVisible()) }
        }
    }

    /**
     * Builds the FAQ call with its logging callbacks but does not send it. requestReplyAndFaqList
     * runs it together with the reply call.
     */
    private fun makeFaqListRequest(): ActionWithCallbacks<FaqListResult> {
        return ActionWithCallbacks(
            { agreementRepository.getFaqList(liveId) },
            { it: FaqListResult ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v2/broadcast/{id}/faqs - $TAG > requestFaqList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response:$it"
                )
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v2/broadcast/{id}/faqs - $TAG > requestFaqList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
            }
        )
    }

    private fun makeReplyListRequest(): ActionWithCallbacks<ReplyListResult> {
        return ActionWithCallbacks(
            { agreementRepository.getReplyList(liveId) },
            { it: ReplyListResult ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{id}/reply-comments - $TAG > requestReplyList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response:$it"
                )
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : vv1/broadcast/{id}/reply-comments - $TAG > requestReplyList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
            }
        )
    }

    /**
     * Logs every web result, but forwards it only in the external viewer. A missing navigate link
     * is passed on as an empty string.
     */
    private fun onBridgeGoToButtonInWebClicked(webDataResult: WebDataResult) {
        ShoppingLiveViewerLogger.info(
            TAG,
            "$TAG > onBridgeGoToButtonInWebClicked > isExternalViewer=${ShoppingLiveViewerSdkConfigsManager.isExternalViewer()}, liveId=$liveId, webDataResult:$webDataResult"
        )
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }
        ShoppingLiveViewerSdkUiConfigsManager.onBridgeGoToButtonInWebClicked(
            liveId,
            webDataResult.navigate?.link ?: ""
        )
    }

    /**
     * Outside the external viewer this never writes. The false set in onPageReleased is then
     * skipped as well.
     */
    private fun setIsWatermarkVisible(isVisible: Boolean) {
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            _isWatermarkVisible.value = isVisible
        }
    }

    private fun initIsViewCountAndBadgeVisible() {
        // Any non-null count shows the badge, zero included. Only a missing count hides it, and
        // onCartChanged is the only path that fills it.
        fun isVisible(): Boolean = isPageSelected && _viewCount.value != null
        with(_isViewCountAndBadgeVisible) {
            addSource(_viewCount) { setIsViewCountAndBadgeVisible(isVisible()) }
            addSource(isLandscapeData) { setIsViewCountAndBadgeVisible(isVisible()) }
        }
    }

    private fun initIsViewNonePlayerVisible() {
        fun isVisible(): Boolean {
            // Example: isBlind null gives false from orFalse, and null == false is also false, so
            // the whole term is false and the view stays hidden.
            val isBlindOrSpaceBottom = visibilityState?.isBlind.orFalse() ||
                (visibilityState?.isBlind == false && isSpaceBottomNeeded)
            return isPageSelected && isLiveInfoApiFinished.value == true &&
                isReplayExtraApiFinished.value == true && isBlindOrSpaceBottom &&
                isPlayerVisibleData.value.isFalse()
        }
        with(_isViewNonePlayerVisible) {
            // The live info's state comes after its finished flag, so it is a source too.
            addSource(broadcastStateLiveData) { setIsViewNonePlayerVisible(isVisible()) }
            addSource(isLandscapeData) { setIsViewNonePlayerVisible(isVisible()) }
            addSource(isLiveInfoApiFinished) { setIsViewNonePlayerVisible(isVisible()) }
            addSource(isReplayExtraApiFinished) { setIsViewNonePlayerVisible(isVisible()) }
            addSource(isSpaceBottomNeededData) { setIsViewNonePlayerVisible(isVisible()) }
            // Hiding the player waits 300 ms before recomputing, while showing it recomputes at
            // once. Each emission launches its own coroutine, and each one reads the state that is
            // current when it runs.
            addSource(isPlayerVisibleData) { isPlayerVisible ->
                viewModelScope.launch {
                    if (!isPlayerVisible) {
                        delay(300L)
                    }
                    setIsViewNonePlayerVisible(isVisible())
                }
            }
        }
    }

    /**
     * _viewCount feeds the badge mediator directly, without distinctUntilChanged. Skipping equal
     * counts here keeps a repeated count from triggering a recompute.
     */
    private fun updateViewCount(value: Long) {
        if (value != _viewCount.value) {
            _viewCount.value = value
        }
    }

    private fun initIsFaqVisible() {
        // Hidden until requestReplyAndFaqList has produced info that has FAQs, and hidden again
        // after onPageReleased sets the info to null.
        fun isVisible(): Boolean =
            isPageSelected && visibilityState?.isBlind == false && replyAndFaqInfo.value?.hasFaq() == true
        with(_isFaqVisible) {
            addSource(broadcastStateLiveData) { setIsFaqVisible(isVisible()) }
            addSource(isLandscapeData) { setIsFaqVisible(isVisible()) }
            addSource(replyAndFaqInfo) { setIsFaqVisible(isVisible()) }
        }
    }

    /**
     * Outside the external viewer no sources are added, so the flag is never computed. When it is
     * computed, it needs the solution watermark enabled, a finished broadcast, clear mode and no
     * player error.
     */
    private fun initIsWatermarkVisible() {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }
        fun isVisible(): Boolean =
            ShoppingLiveViewerSdkUiConfigsManager.isSolutionWatermarkShow() &&
                visibilityState?.isFinished == true && isClearMode && isPlayerErrorData.value.isFalse()
        with(_isWatermarkVisible) {
            addSource(playerStatus) { setIsWatermarkVisible(isVisible()) }
            addSource(broadcastStateLiveData) { setIsWatermarkVisible(isVisible()) }
            addSource(isPopupShowingData) { setIsWatermarkVisible(isVisible()) }
            addSource(isPlayerErrorData) { setIsWatermarkVisible(isVisible()) }
        }
    }

    /**
     * Marks the live info as finished, stores it, then applies the response's images and
     * orientation. It then picks one of three playback paths. A preparing replay with time machine
     * plays the live stream from this response directly. A preparing replay without time machine
     * shows REPLAY_PREPARING_ERROR and plays nothing. Any other replay fetches its HLS URL by vid.
     */
    private fun onLiveInfoSuccess(response: LiveInfoResult) {
        setIsLiveInfoApiFinished(true)
        with(dataStore) {
            setLiveInfo(response)
            setIsLandscapeVideo(response.landscapeMode ?: false)
        }
        setLandscapeBgUrl(response.backgroundImageUrl)
        setIsLandscapeBgVisible(response.landscapeMode ?: false)
        setStandbyImageUrl(response.standByImage)
        updateSwipeGuide(true)
        initScreenOrientation(response)
        if (response.isReplayPreparing) {
            if (response.isTimeMachineAvailable) {
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "$TAG > \ub2e4\uc2dc\ubcf4\uae30\uc9c0\ub9cc \ub77c\uc774\ube0c \ud0c0\uc784\uba38\uc2e0\uc73c\ub85c \uc7ac\uc0dd > viewerId:${requestInfo.viewerId}"
                )
                isPlayedWithTimeMachine = true
                updatePlayerInfo(response)
            } else {
                updateErrorDialog(ErrorInfo.REPLAY_PREPARING_ERROR)
            }
        } else {
            requestVideoHlsUrl(response)
        }
    }

    // Screen orientation is decided only once, on the first entry.
    private fun initScreenOrientation(response: LiveInfoResult) {
        // isFirstEnter lives in the companion object, so it is one flag shared by every instance
        // of this class in the process. After any page passes this point, later pages skip
        // orientation handling.
        if (!isFirstEnter) {
            return
        }
        if (requestInfo.isLandscapeRequested) {
            // The request's isLandscape parameter is removed once it has been read.
            requestInfo.removeParameter("isLandscape")
            // Example: a landscape request with isPortraitFixed false and landscapeMode true
            // rotates to landscape. With landscapeMode null or false, the orientation is left as
            // it is.
            if (!response.isPortraitFixed && response.landscapeMode == true) {
                changeOrientation(true)
            }
        } else {
            // Without a landscape request, the page always switches to portrait on first entry.
            changeOrientation(false)
        }
        isFirstEnter = false
    }

    private fun initIsLayoutUserActionVisible() {
        // Hidden while any popup, chat input or bottom sheet is showing. Unlike the other flags,
        // it does not depend on page selection.
        fun isVisible(): Boolean = !isPopupShowing && !isChatInputShowing && !isBottomSheetShowing
        with(_isLayoutUserActionVisible) {
            addSource(isPopupShowingData) { setIsLayoutUserActionVisible(isVisible()) }
            addSource(isChatInputShowingData) { setIsLayoutUserActionVisible(isVisible()) }
            addSource(isBottomSheetShowingData) { setIsLayoutUserActionVisible(isVisible()) }
        }
    }

    private fun initPlayerForPreview(requestInfo: CalreDexViewerRequestInfo) {
        val vid = requestInfo.previewVid
        // Runs only for preview requests that carry a vid; otherwise nothing is requested.
        if (requestInfo.isPreview && vid != null) {
            requestApi(
                { agreementRepository.getVideoHlsUrl(vid) },
                { response: PlaybackResult ->
                    val playback = response.playback
                    ShoppingLiveViewerLogger.info(
                        TAG,
                        "API \uc751\ub2f5(\uc131\uacf5) : v2/video/hls-url - $TAG > initPlayerForPreview() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId:$liveId > vid:$vid \n(2) \uc751\ub2f5\ub370\uc774\ud130 : playback == null:${playback == null}"
                    )
                    // If the page has become selected by the time the reply arrives, the preview
                    // stream is dropped, so it never replaces the selected page's own playback. A
                    // null playback is also dropped.
                    if (!isPageSelected && playback != null) {
                        setPlayerInfo(
                            PlaybackInfo(liveId.toString(), "", playback = playback, isPreview = true)
                        )
                    }
                },
                { it: RetrofitError ->
                    ShoppingLiveViewerLogger.error(
                        TAG,
                        "API \uc751\ub2f5(\uc2e4\ud328) :  v2/video/hls-url - $TAG > initPlayerForPreview() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId:$liveId > vid:$vid \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                        it.throwable
                    )
                }
            )
        }
    }

    /**
     * Logs carry only whether a login cookie exists: null or empty gives an empty string, and
     * anything else gives a fixed mask.
     */
    private fun maskedLoginCookie(): String =
        if (ShoppingLiveViewerSdkConfigsManager.naverLoginCookie.isNullOrEmpty()) "" else "****"

    /**
     * Sends the duration event only when the state name and statUniqueId are both non-empty and
     * the user is logged in. Missing data logs a warning, but a logged-out user returns with no
     * log. A failure may renew the external token and then retry with the same arguments.
     */
    private fun requestDt(collectDurationTime: Boolean = false, durationTimeMillis: Long = 30000L) {
        val uniqueId = statUniqueId
        val status = visibilityState?.name
        if (!status.isNullOrEmpty() && !uniqueId.isNullOrEmpty()) {
            if (!ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()) {
                return
            }
            // Example: 30000L becomes 30000.
            val durationTime = durationTimeMillis.toInt()
            ShoppingLiveViewerLogger.info(
                TAG,
                "$TAG > \uc2dc\uccad\ubcf4\uc0c1 API \uc694\uccad - liveId=$liveId, durationTime=$durationTime, collectDurationTime=$collectDurationTime, statUniqueId=$uniqueId, livestatus=$status, \ub85c\uadf8\uc778\uc5ec\ubd80=${ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()}, userId=${ShoppingLiveViewerSdkConfigsManager.userResultId}, loginCookies=${maskedLoginCookie()}, ShoppingLiveViewerSdkConfigsManager.isExternalViewer()=${ShoppingLiveViewerSdkConfigsManager.isExternalViewer()}, requestDt() \ud3f4\ub9c1 \ud638\ucd9c\ub428"
            )
            requestApi(
                {
                    agreementRepository.sendDt(
                        liveId,
                        durationTime,
                        uniqueId,
                        status,
                        ShoppingLiveViewerSdkConfigsManager.viewerServiceId.orEmpty(),
                        collectDurationTime
                    )
                },
                { _: Unit ->
                    ShoppingLiveViewerLogger.info(
                        TAG,
                        "API \uc751\ub2f5(\uc131\uacf5) : API = v1/broadcast/{id}/events/duration-time \ub370\uc774\ud130\ud655\uc778 - $TAG > requestDt() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId:$liveId > durationTime=$durationTime, > status=$status, > collectDurationTime=$collectDurationTime, > statUniqueId=$uniqueId, > loginCookie=${maskedLoginCookie()}   \n"
                    )
                    // Resetting the helper lets the next failure build a fresh renewal with its
                    // own error.
                    setRequestExternalRenewAccessTokenOnlyOneHelper(null)
                },
                { error: RetrofitError ->
                    ShoppingLiveViewerLogger.error(
                        TAG,
                        "API \uc751\ub2f5(\uc2e4\ud328) : API = v1/broadcast/{id}/events/duration-time \ub370\uc774\ud130\ud655\uc778 - $TAG > requestDt() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId:$liveId > durationTime=$durationTime, > status=${visibilityState?.name}, > collectDurationTime=$collectDurationTime, > \ub85c\uadf8\uc778\uc5ec\ubd80=${ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()} > userId=${ShoppingLiveViewerSdkConfigsManager.userResultId} > statUniqueId=$uniqueId, > loginCookie=${maskedLoginCookie()}   \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                    renewExternalAccessToken(error) { requestDt(collectDurationTime, durationTimeMillis) }
                }
            )
            return
        }
        ShoppingLiveViewerLogger.warn(
            TAG,
            "$TAG > requestDt \uc694\uccad\uc548\ud568 > liveId:$liveId  status:$visibilityState  statUniqueId:$uniqueId > ${requestInfo.toLogString()}"
        )
    }

    /**
     * A null info, or one with neither replies nor FAQs, opens the question list URL. Any reply or
     * FAQ opens the reply list URL instead.
     */
    private fun getAllQueryUrl(): String {
        val value = replyAndFaqInfo.value
        return if (value?.hasReply() != true && value?.hasFaq() != true) {
            ShoppingLiveViewerUrls.getQuestionListUrl(liveId)
        } else {
            ShoppingLiveViewerUrls.getReplyListUrl(liveId)
        }
    }

    private fun updatePlayerInfo(response: LiveInfoResult) {
        // A non-playable response leaves the previous player info untouched instead of clearing
        // it.
        if (response.isPlayable) {
            setPlayerInfo(response.toPlaybackInfo(true))
        }
    }

    /**
     * Example: the title arrives at 0 s and starts a 2000 ms delay. The orientation changes at 1
     * s, which cancels it and starts a new delay, so the marquee starts at 3 s. An unselected page
     * or a null title sets false at once.
     */
    private fun initStartTitleMarquee() {
        with(_isStartTitleMarquee) {
            fun updateIsStartTitleMarquee() {
                titleMarqueeJob?.cancel()
                if (isPageSelected && title.value != null) {
                    titleMarqueeJob = viewModelScope.launch {
                        delay(TITLE_MARQUEE_DELAY_MILLIS)
                        value = true
                    }
                } else {
                    value = false
                }
            }
            addSource(title) { updateIsStartTitleMarquee() }
            addSource(isLandscapeData) { updateIsStartTitleMarquee() }
        }
    }

    /**
     * Used both by onStartingReady and by onRetry. On success all further handling goes through
     * onLiveInfoSuccess.
     */
    private fun requestLiveInfo() {
        val tr = requestInfo.trCode.orEmpty()
        requestApi(
            { agreementRepository.getLiveInfo(liveId, tr) },
            { it: LiveInfoResult ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{id}?needTimeMachine=true - $TAG > requestLiveInfo() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, tr=$tr \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=${it.toJsonWithout("playback")}, (playback==null):${it.playback == null}"
                )
                onLiveInfoSuccess(it)
            },
            { error: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{id}?needTimeMachine=true - $TAG > requestLiveInfo() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, tr=$tr \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${error.errorCode}, message=${error.message}",
                    error.throwable
                )
                // The finished flag is set even on failure so the none-player view can be
                // evaluated. ErrorInfo.from may return null, in which case no dialog is shown.
                setIsLiveInfoApiFinished(true)
                ErrorInfo.from(error)?.let { updateErrorDialog(it) }
            }
        )
    }

    /**
     * Preview pages never send PV. The action is built and invoked only while none is stored.
     */
    private fun requestPv() {
        if (requestInfo.isPreview) {
            return
        }
        if (requestPvOnlyOneAction == null) {
            val action = OneShot<String> { statUniqueId ->
                val status = visibilityState?.name
                val liveIdListSentPv = PreferenceStore.getStringSet("pvStatistics")
                // PV is sent only for a liveId missing from the stored set, with a known state and
                // a non-empty statUniqueId. The id is recorded before the request is sent, so a
                // failed request is not repeated for that liveId.
                if (!liveIdListSentPv.contains(liveId.toString()) &&
                    !status.isNullOrEmpty() && statUniqueId.isNotEmpty()
                ) {
                    // The current liveId is added to the ids already sent, which putStringSet
                    // then stores in place of the old set.
                    PreferenceStore.putStringSet("pvStatistics", liveIdListSentPv + liveId.toString())
                    requestApi(
                        {
                            agreementRepository.sendPv(
                                liveId, requestInfo.trCode.orEmpty(), true, requestInfo.srk.orEmpty(), statUniqueId, status,
                                ShoppingLiveViewerSdkConfigsManager.viewerServiceId.orEmpty(), playbackState2?.eventSupplied == true
                            )
                        },
                        { _: Unit ->
                            ShoppingLiveViewerLogger.info(
                                TAG,
                                "$TAG > requestPv() success > liveId:$liveId > statUniqueId:$statUniqueId"
                            )
                        },
                        { error: RetrofitError ->
                            ShoppingLiveViewerLogger.error(
                                TAG,
                                "$TAG > requestPv() fail > liveId:$liveId > statUniqueId:$statUniqueId > errorCode=${error.errorCode}, message=${error.message}",
                                error.throwable
                            )
                        }
                    )
                } else {
                    ShoppingLiveViewerLogger.warn(
                        TAG,
                        "$TAG > requestPv \uc694\uccad\uc548\ud568 > liveId:$liveId  liveIdListSentPv:$liveIdListSentPv  status:$status  statUniqueId:$statUniqueId > ${requestInfo.toLogString()}"
                    )
                }
            }
            setRequestPvOnlyOneAction(action)
            // Without live info an empty id is passed, which takes the warning branch. Because the
            // action is already stored, later live-info changes do not retry until onPageReleased
            // clears it.
            action.invokeOnce(liveInfo?.statUniqueId ?: "")
        }
    }

    /**
     * Needs a vid and a playable response; otherwise it returns without a request. A failure is
     * only logged, so the player info stays as it was.
     */
    private fun requestVideoHlsUrl(infoResult: LiveInfoResult) {
        val vid = infoResult.vid ?: return
        if (!infoResult.isPlayable) {
            return
        }
        requestApi(
            { agreementRepository.getVideoHlsUrl(vid) },
            { response: PlaybackResult ->
                val playback = response.playback
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v2/video/hls-url - $TAG > requestVideoHlsUrl() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, vid=$vid \n(2) \uc751\ub2f5\ub370\uc774\ud130 : playback==null:${playback == null}"
                )
                updatePlayerInfo(infoResult.withPlayback(playback))
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v2/video/hls-url - $TAG > requestVideoHlsUrl() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, vid=$vid \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
            }
        )
    }

    /**
     * Only the external viewer shows a service logo. For short-clip entries the URL is still set
     * but the visibility is not turned on.
     */
    private fun updateExternalServiceLogo(value: InitConfigurationResult) {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }
        setServiceLogo(value.serviceLogo)
        if (!requestInfo.isFromShortClip) {
            setIsServiceLogoVisible(true)
        }
    }

    /**
     * ALERT shows a message popup, and any other type, null included, shows a toast. A missing
     * message or a missing value shows nothing.
     */
    private fun showWebMessage(webDataResult: WebDataResult) {
        val messageInfo = webDataResult.message ?: return
        val message = messageInfo.value ?: return
        when (messageInfo.type) {
            MessagePopupType.ALERT -> showMessage(message)
            else -> showToast(ToastMessage(message = message))
        }
    }

    /**
     * Keeps only the comment states that also implement PollingListener, in their original order;
     * the others are skipped.
     */
    private fun getPollingListeners(): List<PollingListener> {
        val list = mutableListOf<PollingListener>()
        dataStore.commentStates.map { listener ->
            val pollingListener = listener as? PollingListener
            if (pollingListener != null) {
                list.add(pollingListener)
            }
        }
        return list
    }

    /**
     * Both calls run together through requestApiByZip. Either result may be null, and its count
     * then defaults to zero through orZero. Example: replies 3 and no FAQ result give counts 3 and
     * 0 with a null fixed FAQ.
     */
    private fun requestReplyAndFaqList() {
        requestApiByZip(
            makeReplyListRequest(),
            makeFaqListRequest(),
            { it: Pair<ReplyListResult?, FaqListResult?> ->
                val replyList = it.first
                val faqList = it.second
                setReplyAndFaqInfo(
                    ReplyAndFaqInfo(
                        replyList?.list?.size.orZero(),
                        faqList?.broadcastFaqs?.size.orZero(),
                        faqList?.fixedFaq
                    )
                )
            }
        )
    }

    /**
     * A failure is only logged, so isSubTitlePossible keeps its previous value, false after
     * release.
     */
    private fun requestSubtitleValid() {
        requestApi(
            { agreementRepository.getSubtitleValid(liveId) },
            { it: SubtitleValidResult ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{broadcastId}/subtitles-info - $TAG > requestSubtitleValid() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=$it"
                )
                setIsSubTitlePossible(it.isAvailable())
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{broadcastId}/subtitles-info - $TAG > requestSubtitleValid() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
            }
        )
    }

    private fun requestWatched() {
        requestApi(
            { agreementRepository.markWatched(liveId) },
            { _: Unit ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{broadcastId}/watched - $TAG > requestWatched() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : \uc5c6\uc74c"
                )
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{broadcastId}/watched - $TAG > requestWatched() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
            }
        )
    }

    /**
     * Stores the cart in the dataStore and marks the extras as finished. A failure also marks them
     * finished, so the none-player view is not held back by a failed call.
     */
    private fun requestReplayExtras() {
        requestApi(
            { agreementRepository.getReplayExtras(liveId) },
            { it: ReplayExtraResult ->
                ShoppingLiveViewerLogger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v2/broadcast/{broadcastId}/replays/extras - $TAG > requestReplayExtras() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=$it"
                )
                dataStore.setCart(it)
                setIsReplayExtraApiFinished(true)
            },
            { it: RetrofitError ->
                ShoppingLiveViewerLogger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v2/broadcast/{broadcastId}/replays/extras - $TAG > requestReplayExtras() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}  \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
                setIsReplayExtraApiFinished(true)
            }
        )
    }

    // The standby image stays a little longer for Dolby content.
    private fun checkDolbyAndHideStandbyImage() {
        // The wait runs in a coroutine, so the extra 500 ms for Dolby content does not block the
        // caller.
        viewModelScope.launch {
            if (isDolby) {
                delay(500L)
            }
            setIsStandbyImageVisible(false)
        }
    }

    /**
     * Switches to portrait first, then waits 200 ms before sending the short-clip request with the
     * back-navigation codes and isBackFromReplay set.
     */
    private fun goBackToShortClip(shortClipUrl: String) {
        viewModelScope.launch {
            changeOrientation(false)
            delay(200L)
            requestExternalInfo(
                CalreDexViewerRequestInfo(
                    shortClipUrl.appendViewerParams(requestInfo),
                    viewerTypeCode = ShoppingLiveViewerConstants.ShortClipBack.VIEWER_TYPE_CODE,
                    entryCode = ShoppingLiveViewerConstants.ShortClipBack.ENTRY_CODE,
                    sourceCode = ShoppingLiveViewerConstants.ShortClipBack.SOURCE_CODE,
                    referrerCode = ShoppingLiveViewerConstants.ShortClipBack.REFERRER_CODE,
                    isBackFromReplay = true
                )
            )
        }
    }

    private fun updateCheckSwipe(direction: FlickingDirection) {
        _checkSwipe.value = direction
    }

    private fun setIsBackShortClipVisible(value: Boolean) {
        _isBackShortClipVisible.value = value
    }

    private fun setIsFaqVisible(value: Boolean) {
        _isFaqVisible.value = value
    }

    private fun setIsLayoutProfileVisible(value: Boolean) {
        _isLayoutProfileVisible.value = value
    }

    private fun setIsLayoutUserActionVisible(value: Boolean) {
        _isLayoutUserActionVisible.value = value
    }

    private fun setIsLiveInfoApiFinished(value: Boolean) {
        isLiveInfoApiFinished.value = value
    }

    private fun setIsRecommendVisible(value: Boolean) {
        _isRecommendVisible.value = value
    }

    private fun setIsReplayExtraApiFinished(value: Boolean) {
        isReplayExtraApiFinished.value = value
    }

    private fun setIsRotateViewVisible(value: Boolean) {
        _isRotateViewVisible.value = value
    }

    private fun setIsServiceLogoVisible(value: Boolean) {
        _isServiceLogoVisible.value = value
    }

    private fun setIsSpaceBottomVisible(value: Boolean) {
        _isSpaceBottomVisible.value = value
    }

    private fun setIsStandbyImageVisible(value: Boolean) {
        _isStandbyImageVisible.value = value
    }

    private fun setIsSubTitlePossible(value: Boolean) {
        _isSubTitlePossible.value = value
    }

    private fun setIsTvBlindVisible(value: Boolean) {
        _isTvBlindVisible.value = value
    }

    private fun setIsViewCountAndBadgeVisible(value: Boolean) {
        _isViewCountAndBadgeVisible.value = value
    }

    private fun setIsViewNonePlayerVisible(value: Boolean) {
        _isViewNonePlayerVisible.value = value
    }

    private fun setLandscapeBgUrl(value: String?) {
        _landscapeBgUrl.value = value
    }

    private fun setPlayerInfo(value: PlaybackInfo?) {
        _playerInfo.value = value
    }

    private fun setReplyAndFaqInfo(value: ReplyAndFaqInfo?) {
        replyAndFaqInfo.value = value
    }

    private fun setRequestExternalRenewAccessTokenOnlyOneHelper(value: OneShot<Unit>?) {
        requestExternalRenewAccessTokenOnlyOneHelper = value
    }

    private fun setRequestPvOnlyOneAction(value: OneShot<String>?) {
        requestPvOnlyOneAction = value
    }

    private fun setSeasonalLogoUrl(value: String?) {
        _seasonalLogoUrl.value = value
    }

    private fun setServiceLogo(value: String?) {
        _serviceLogo.value = value
    }

    /**
     * Stored as the converted thumbnail URL; null stays null.
     */
    private fun setStandbyImageUrl(value: String?) {
        _standbyImageUrl.value = value?.toThumbnailUrl()
    }

    /**
     * Each live-info change tries PV, which sends at most once per stored action, and passes the
     * new info to the polling manager.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult) {
        requestPv()
        pollingManager.updateLiveInfo(value)
    }

    /**
     * Undoes selection and loading: stops polling and network callbacks, clears the store's data,
     * and resets every flag and one-shot action so the next selection starts fresh. The null casts
     * select which setLiveInfo overload runs.
     */
    fun onPageReleased() {
        with(dataStore) {
            setLiveInfo(null as UserResult?)
            setIsApiRequested(false)
            setIsClearMode(false)
            setLiveInfo(null as LiveInfoResult?)
            setIsSwipeGuideVisible(false)
        }
        NetworkCallbackHelper.removeListener(this)
        pollingManager.setPollingEnabled(false)
        nudgeHelper.resetNudgeShown()
        setPlayerInfo(null)
        stateChanges.clear()
        isPlayedWithTimeMachine = false
        setStandbyImageUrl(null)
        setIsLayoutProfileVisible(false)
        setServiceLogo(null)
        setIsServiceLogoVisible(false)
        setSeasonalLogoUrl(null)
        setReplyAndFaqInfo(null)
        setLandscapeBgUrl(null)
        setIsSubTitlePossible(false)
        setRequestPvOnlyOneAction(null)
        setRequestExternalRenewAccessTokenOnlyOneHelper(null)
        setIsLandscapeBgVisible(false)
        setIsReplayExtraApiFinished(false)
        setIsLiveInfoApiFinished(false)
        setIsRecommendVisible(false)
        setIsWatermarkVisible(false)
    }

    /**
     * DT sends a duration event covering the polling interval, and LCS goes through the helper.
     * Any other type is ignored.
     */
    override fun onPollingType(pollingType: PollingType) {
        viewModelScope.launch {
            when (pollingType) {
                PollingType.DT -> requestDt(collectDurationTime = true, durationTimeMillis = dtPollingIntervalInMillis)
                PollingType.LCS -> lcsRequestHelper.requestPolling()
                else -> Unit
            }
        }
    }

    /**
     * False while the broadcast state is unknown or blind, or while a modal web view is showing.
     */
    fun canShowInfoLayer(): Boolean {
        val value = broadcastStateLiveData.value
        return value?.isBlind == false && !ModalWebViewManager.isModalShowing()
    }

    /**
     * An unselected page keeps its previous value. Example: value true from an external viewer on
     * a short-clip entry gives false, and it also gives false while minimized, in landscape, or
     * when swipe is disabled.
     */
    fun updateIsPagerEnabled(value: Boolean) {
        if (!isPageSelected) {
            return
        }
        _isPagerEnabled.value = value && !requestInfo.isFromShortClip && !isMinimized &&
            !isModalWebViewShowing && !isLandscape && ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable()
    }

    /**
     * Only shows a toast outside PiP. onNetworkAvailable below only logs.
     */
    override fun onNetworkLost(network: Network?) {
        ShoppingLiveViewerLogger.info(TAG, "$TAG > liveId:$liveId > Network onLost")
        if (!isInPipMode) {
            showToast(ToastMessage.networkError())
        }
    }

    /**
     * Applies the stream configuration: profile visibility, external service logo, and the
     * seasonal logo only for the non-external viewer with the logo feature on and no short-clip
     * entry. It then re-enables paging subject to the usual gates.
     */
    override fun onStreamInfoChanged(value: InitConfigurationResult) {
        setIsLayoutProfileVisible(ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow())
        ShoppingLiveViewerLogger.flush()
        updateExternalServiceLogo(value)
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer() &&
            ShoppingLiveViewerSdkUiConfigsManager.hasNaverLogo && !requestInfo.isFromShortClip
        ) {
            setSeasonalLogoUrl(value.seasonalLogoUrl)
        }
        updateIsPagerEnabled(true)
    }

    /**
     * A blind broadcast needs only a statUniqueId. A non-blind one also needs a playing player
     * state, and an unknown state always gives false. Example: not blind, player paused and id
     * present gives false, which is logged.
     */
    fun isStartPipPossible(): Boolean {
        val status = visibilityState
        val playerState = playbackStateLiveData.value
        val uniqueId = statUniqueId
        val hasStatUniqueId = uniqueId != null
        val result = if (status != null) {
            if (status.isBlind) {
                hasStatUniqueId
            } else {
                playerState != null && playerState.isPlayingState() && hasStatUniqueId
            }
        } else {
            false
        }
        if (!result) {
            ShoppingLiveViewerLogger.info(
                TAG,
                "$TAG > isStartPipPossible() > liveId:$liveId > result:$result > visibilityState:$status  > playerState:$playerState > statUniqueId:$uniqueId"
            )
        }
        return result
    }

    /**
     * Public entry that also drops the update when the page is not selected or the sound-on
     * feature is unavailable; the previous value stays in those cases.
     */
    fun setIsSoundOnButtonVisible(isVisible: Boolean) {
        if (!isPageSelected) {
            return
        }
        if (!PagerHelper.isSoundOnButtonAvailable()) {
            return
        }
        _isSoundOnButtonVisible.value = isVisible
    }

    /**
     * A null total count leaves the view count unchanged; otherwise it is converted to Long and
     * compared before being set.
     */
    override fun onCartChanged(value: ReplayExtraResult) {
        ShoppingLiveViewerDebugLogger.log(TAG, "$TAG > onUpdateReplayExtraResult > liveId:$liveId > value:$value")
        value.viewerTotalCount?.let { updateViewCount(it.toLong()) }
    }

    /**
     * Retry requests only the live info; the other calls from onStartingReady are not repeated.
     */
    override fun onRetry() {
        requestLiveInfo()
    }

    /**
     * Sends all of the page's data requests at once, in no guaranteed completion order, then
     * replays the last swipe direction and sets paging from the swipe setting.
     */
    override fun onStartingReady() {
        dataStore.setIsApiRequested(true)
        requestLiveInfo()
        requestReplayExtras()
        requestReplyAndFaqList()
        requestSubtitleValid()
        requestWatched()
        updateCheckSwipe(lastFlickingDirection)
        updateIsPagerEnabled(ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable())
    }

    /**
     * Does nothing once the guide has been recorded as shown. Showing needs no landscape request,
     * no PiP and swipe enabled. Hiding a guide that is showing records it as shown, so it does not
     * appear again.
     */
    fun updateSwipeGuide(isVisible: Boolean) {
        if (CalreDexViewerPreference.isSwipeGuideShown()) {
            return
        }
        if (isVisible) {
            if (!requestInfo.isLandscapeRequested && !isInPipMode &&
                ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable()
            ) {
                dataStore.setIsSwipeGuideVisible(true)
            }
        } else if (isSwipeGuideShowing) {
            CalreDexViewerPreference.setSwipeGuideShown(true)
            dataStore.setIsSwipeGuideVisible(false)
        }
    }

    /**
     * Stores the user result and then refreshes agreement state for it.
     */
    override fun onStartingResponse(response: UserResult) {
        dataStore.setLiveInfo(response)
        agreementHelper.refreshAgreement(TAG)
    }

    /**
     * Returns true when a short-clip return was started and false when the caller must handle the
     * back action itself.
     */
    fun goBackToShortClipIfPossible(): Boolean {
        val shortClipUrl = requestInfo.shortClipUrl
        return if (requestInfo.isFromShortClip && shortClipUrl != null) {
            goBackToShortClip(shortClipUrl)
            true
        } else {
            false
        }
    }

    fun onClickBackToShortClip() {
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_BACK_TO_SHORT)
        // Builds a back URL from the short-clip URL. A null or blank result clears the page
        // instead of navigating.
        val backUrl = requestInfo.shortClipUrl?.let { ShortClipUrlMaker.makeBackUrl(it) }
        if (backUrl.isNullOrBlank()) {
            postClear()
        } else {
            goBackToShortClip(backUrl)
        }
    }

    /**
     * A blank URL only logs a warning and records no click. The external viewer opens a modal web
     * view, and any other viewer opens the URL as a channel web view.
     */
    fun onClickBrandDay() {
        val url = liveInfo?.brandDayUrl
        if (url.isNullOrBlank()) {
            ShoppingLiveViewerLogger.warn(TAG, "$TAG > onClickBrandDay() > url = \"$url\"")
            return
        }
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_BRAND_DAY)
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showWebView(ModalWebViewRequestInfo(url = url))
        } else {
            openWebView(ChannelOpenRequest(url))
        }
    }

    /**
     * Unlike onClickBackToShortClip, this passes the stored short-clip URL as it is, without
     * building a back URL.
     */
    fun onClickBack() {
        val shortClipUrl = requestInfo.shortClipUrl
        if (requestInfo.isFromShortClip && shortClipUrl != null) {
            goBackToShortClip(shortClipUrl)
        } else {
            postClear()
        }
    }

    fun onClickAllQuery() {
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_ALL_QUERY_BT)
        // Landscape uses the expanded modal and portrait the half-height one. The URL depends on
        // the loaded reply and FAQ counts.
        val request = ModalWebViewRequestInfo(
            if (isLandscape) ModalWebViewType.ExpandedViewType else ModalWebViewType.HalfViewType,
            WebModalHeaderType.createHeader(),
            getAllQueryUrl()
        )
        showWebView(request)
    }

    /**
     * Stores the custom UI config, the SDK configuration for this liveId, and the player config in
     * the store, in that order.
     */
    fun saveInitConfiguration(response: InitConfigurationResult) {
        ShoppingLiveViewerSdkUiConfigsManager.setCustomConfigResult(response.customConfig)
        ShoppingLiveViewerSdkConfigsManager.setCalreDexInitConfigurationResult(liveId, response)
        dataStore.setPlayerConfig(response)
    }

    fun onClickOpenLayer() {
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_LAYER_OPEN)
        nudgeHelper.requestReset()
    }

    fun onClickPip() {
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_PIP_BT)
        startPip()
    }

    /**
     * Toggles orientation and logs the click code for the direction it switches to.
     */
    fun onClickRotate() {
        if (isLandscape) {
            ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_PORTRAIT)
            changeOrientation(false)
        } else {
            ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_LANDSCAPE)
            changeOrientation(true)
        }
    }

    /**
     * Runs only when loading ends. It hides the standby image if the player is running, and if a
     * PiP back info exists it restores the sound-on button state from it. It then sends LCS with
     * the PiP-to-full-viewer reason.
     */
    override fun onLoadingChanged(value: Boolean) {
        if (!value) {
            if (playerRunning) {
                setIsStandbyImageVisible(false)
            }
            val backInfo = OverlayPipBackInfoHolder.getInfo()
            if (backInfo != null) {
                PagerHelper.setMuteButtonClicked(backInfo.isUserCloseSoundOnButton)
                PagerHelper.setSoundOnButtonAvailable(!backInfo.isOffFeatureSound)
                setIsSoundOnButtonVisible(checkSoundOnButtonVisible())
            }
            requestLcs(FailReason.FROM_PIP_TO_FULL_VIEWER)
        }
    }

    fun onClickServiceLogo() {
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_LOGO)
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            ShoppingLiveViewerSdkUiConfigsManager.onServiceLogClicked()
        } else {
            openWebView(ChannelOpenRequest(ShoppingLiveViewerUrls.getServiceHomeUrl()))
        }
    }

    fun onClickInfo() {
        val url = ShoppingLiveViewerUrls.getReplayInfoUrl(liveId)
        ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_INFO)
        val request = ModalWebViewRequestInfo(
            if (isLandscape) ModalWebViewType.ExpandedViewType else ModalWebViewType.HalfViewType,
            WebModalHeaderType.createHeader(),
            url
        )
        showWebView(request)
    }

    /**
     * true hides the swipe guide and records it as shown; false sends LCS with the
     * PiP-to-full-viewer reason.
     */
    override fun onClosedChanged(value: Boolean) {
        if (value) {
            updateSwipeGuide(false)
        } else {
            requestLcs(FailReason.FROM_PIP_TO_FULL_VIEWER)
        }
    }

    /**
     * Order matters here: the page view is logged and the direction saved first, then the
     * before-starting flow starts with this instance as callback, and its onStartingReady loads
     * the data. Polling takes its listeners from the current comment states before being enabled,
     * the network listener is added, and LCS is sent unless this is a preview.
     */
    fun onPageSelected(lastFlickingDirection: FlickingDirection) {
        ClickLogger.sendPageView(requestInfo)
        this.lastFlickingDirection = lastFlickingDirection
        CalreDexViewerBeforeStartingReplay(
            requestInfo,
            disposables,
            BeforeStartingRepository(),
            this
        ).start()
        with(pollingManager) {
            setPollingListeners(getPollingListeners())
            setPollingEnabled(true)
        }
        setIsRecommendVisible(requestInfo.isRecommendVisible ?: false)
        NetworkCallbackHelper.addListener(this)
        if (!requestInfo.isPreview) {
            requestLcs(FailReason.PAGE_SELECTED)
        }
        initConfigurationIfNeeded()
    }

    fun onReceiveWebData(
        json: String,
        actionAfterWebDataReceived: (() -> Unit)?,
        provider: ModalWebViewProvider
    ) {
        // A failure while parsing or handling the web data is logged rather than thrown, and the
        // steps after it do not run.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            ShoppingLiveViewerLogger.error(TAG, "$TAG > onReceiveWebData", throwable)
        }
        viewModelScope.launch(exceptionHandler) {
            // An unparseable payload returns early, so the after-receive action is skipped as
            // well.
            val webDataResult = provider.toWebDataResult(json) ?: return@launch
            showWebMessage(webDataResult)
            onBridgeGoToButtonInWebClicked(webDataResult)
            actionAfterWebDataReceived?.invoke()
        }
    }

    /**
     * Always shows the standby image. For time-machine playback, the error dialog appears only if
     * no PAUSED or PLAYING state was seen since the last IDLE. Example: states BUFFERING then
     * error shows the dialog, while PLAYING then error does not.
     */
    override fun onError(e: PlayerError) {
        setIsStandbyImageVisible(true)
        if (isPlayedWithTimeMachine) {
            val isShowError = stateChanges.none {
                it == PrismPlayerApi.PlayerState.PAUSED || it == PrismPlayerApi.PlayerState.PLAYING
            }
            if (isShowError) {
                updateErrorDialog(ErrorInfo.SERVICE_ERROR)
            }
        }
    }

    override fun onLoaded() {
        if (isPlayedWithTimeMachine) {
            _seekToFirstFrame.value = Unit
        }
    }

    /**
     * IDLE clears the set, itself included, so tracking starts over with the next state after it.
     */
    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
        stateChanges.add(state)
        if (state == PrismPlayerApi.PlayerState.IDLE) {
            stateChanges.clear()
        }
    }

    /**
     * Releases polling before the base class clears its own state.
     */
    override fun onCleared() {
        pollingManager.release()
        super.onCleared()
    }

    /**
     * Every error dialog is also reported to the polling manager.
     */
    override fun updateErrorDialog(value: ErrorInfo) {
        super.updateErrorDialog(value)
        pollingManager.onError(value)
    }

    /**
     * Closing the drawer re-enables paging subject to the other gates; opening it disables paging.
     */
    fun onRightDrawerClosed() {
        dataStore.setIsRightDrawerOpened(false)
        updateIsPagerEnabled(true)
    }

    fun onRightDrawerOpened() {
        dataStore.setIsRightDrawerOpened(true)
        updateIsPagerEnabled(false)
    }

    /**
     * The right flick opens the drawer only when the drawer is enabled; otherwise it is not even
     * logged.
     */
    fun onFlickingRight() {
        if (_isDrawerEnabled.value == true) {
            ClickLogger.logClick(ShoppingLiveClickCode.LIVE_LIVE_REPLAY_FLICKING_RIGHT)
            nudgeHelper.requestReset()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        isStopped = true
    }

    /**
     * A showing modal disables paging and hides the landscape background, which itself only
     * changes for landscape videos.
     */
    fun onModalWebViewVisibilityChanged(value: Boolean) {
        updateIsPagerEnabled(!value)
        setIsLandscapeBgVisible(!value)
    }

    /**
     * LCS is sent only after a real stop, on a selected page and outside PiP. The flag is then
     * cleared.
     */
    override fun onStart(owner: LifecycleOwner) {
        if (isStopped && isPageSelected && !isInPipMode) {
            requestLcs(FailReason.FROM_BG_TO_FG)
        }
        isStopped = false
    }

    fun onClearModeChanged(visible: Boolean) {
        dataStore.setIsClearMode(visible)
    }

    fun checkAgreement(action: (() -> Unit)?) {
        agreementHelper.setAcceptedAction(action)
        agreementHelper.refreshAgreement(TAG)
    }

    fun onBottomSheetVisibilityChanged(isVisible: Boolean) {
        updateIsPagerEnabled(!isVisible)
    }

    /**
     * A failure callback drops the seasonal logo.
     */
    override fun onFailure(e: Throwable?) {
        setSeasonalLogoUrl(null)
    }

    fun onDrawerSlided(isDrawerSlided: Boolean) {
        nudgeHelper.setToggle(isDrawerSlided)
    }

    override fun onPlayStarted() {
        checkDolbyAndHideStandbyImage()
    }

    fun toggleClearMode() {
        dataStore.setIsClearMode(!isClearMode)
    }

    override fun onNetworkAvailable(network: Network?) {
        ShoppingLiveViewerLogger.info(TAG, "$TAG > liveId:$liveId > Network onAvailable")
    }

    fun showStandbyImage() {
        setIsStandbyImageVisible(true)
    }

    override fun onNetworkError() {
        updateErrorDialog(ErrorInfo.NETWORK_ERROR)
    }

    companion object {
        /**
         * Delay before the title marquee starts once a title is shown on a selected page.
         */
        private const val TITLE_MARQUEE_DELAY_MILLIS = 2000L
        private val TAG = CalreDexViewerReplayViewModel::class.java.simpleName

        /**
         * Shared by every instance of this class: it is true until the first initScreenOrientation
         * runs and then stays false.
         */
        var isFirstEnter = true
    }
}
