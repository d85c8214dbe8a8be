/*
 * Drives the like button and like animations for a replay viewer page. Each tap is counted twice:
 * once toward the next like request and once toward the ten-tap increase animation. Taps are also
 * funneled through a one-second throttle that sends the pending count with the broadcast status.
 * Separately, once the extra result gives a like total, a repeating timer posts like animations
 * spread across the replay's duration; pause, player finish and loss of readiness stop it. Ready
 * state gates the throttle subscription and the default animation load, and not-ready clears
 * counters and the special animations.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieTask
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isGreaterThan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPositive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.loadLottieAnimationsFromRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.view.LikeAnimationEvent
import app.live.viewer.DataStore
import eventbus.EventBus
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.Logger
import app.live.replay.CalreDexReplayExtraResult
import resources.ChatStrings
import java.util.concurrent.TimeUnit

internal class CalreDexViewerReplayLikeViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel(), PlayerListener, DefaultLifecycleObserver {
    /**
     * Counts taps not yet sent; requestLike reads it and then sets it back to zero, whether it
     * sent a request or not.
     */
    private var likeClickCountForApi = 0 // 0이면 1조건(아래 참조) 만족하지 않음
    /**
     * Counts taps since the viewer last became ready, and drives the every-tenth-tap increase
     * animation.
     */
    private var likeClickCountForAnim = 0
    private var requestExternalRenewAccessTokenOnlyOneHelper: OneShotAction<Unit>? = null
    /**
     * Non-null while the like timer runs; startLikeInterval checks it to avoid starting a second
     * timer.
     */
    private var likeLottieIntervalAnim: Disposable? = null
    /**
     * Set only by onPause, so onResume restarts the timer only after a real pause and not on the
     * first resume.
     */
    private var isStopped = false

    private val _isLikeLottieVisible = MediatorLiveData<Boolean>()
    val isLikeLottieVisible: LiveData<Boolean> = _isLikeLottieVisible.distinctUntilChanged()
    private val _isStartLikeVisible = MediatorLiveData<Boolean>()
    val isStartLikeVisible: LiveData<Boolean> = _isStartLikeVisible.distinctUntilChanged()
    private val _likeCount = MutableLiveData<Long?>()
    val likeCount: LiveData<Long?> = _likeCount.distinctUntilChanged()
    private val _showLikeButtonClickAnim = MutableLiveData<Unit?>()
    val showLikeButtonClickAnim: LiveData<Unit?> = _showLikeButtonClickAnim
    private val _showLikeIncreaseAnim = MutableLiveData<Int?>()
    val showLikeIncreaseAnim: LiveData<Int?> = _showLikeIncreaseAnim
    private val _defaultLikeLottieTaskList =
        MutableLiveData<List<LottieTask<LottieComposition>>?>()
    val defaultLikeLottieTaskList: LiveData<List<LottieTask<LottieComposition>>?> =
        _defaultLikeLottieTaskList
    private val _specialLikeLottieTaskList =
        MutableLiveData<List<LottieTask<LottieComposition>>?>()
    val specialLikeLottieTaskList: LiveData<List<LottieTask<LottieComposition>>?> =
        _specialLikeLottieTaskList
    /**
     * Each tap pushes one item here; startLikeClickThrottle turns bursts of taps into single
     * requests.
     */
    private val likeClickThrottle by lazy {
        PublishSubject.create<Unit>()
    }

    /**
     * Wires the visibility mediators when the view model is built, so changes in their sources
     * already reach the view.
     */
    init {
        bindView()
        bindLikeVisibility()
        bindStartLikeVisibility()
    }

    /**
     * Replaces the shown count only when isGreaterThan(oldCount) holds, so a smaller total from a
     * response or extra result leaves the value unchanged.
     */
    private fun updateLikeCount(count: Long) {
        val oldCount = _likeCount.value
        if (count.isGreaterThan(oldCount)) {
            _likeCount.value = count
        }
    }

    private fun incrementLikeAnimCount() {
        likeClickCountForAnim += 1
        // Emits on multiples of ten only; for example, taps 10 and 20 emit 10 and 20, and taps 11
        // to 19 emit nothing.
        if (likeClickCountForAnim % 10 == 0) _showLikeIncreaseAnim.value = likeClickCountForAnim
    }

    private fun disposeLikeInterval() {
        likeLottieIntervalAnim?.dispose()
        likeLottieIntervalAnim = null
    }

    /**
     * Any of these five sources re-evaluates the full condition, and distinctUntilChanged on the
     * public LiveData drops repeated equal results.
     */
    private fun bindLikeVisibility() {
        _isLikeLottieVisible.apply {
            addSource(broadcastStateLiveData) {
                updateLikeVisibility()
            }
            addSource(liveEndedState) {
                updateLikeVisibility()
            }
            addSource(loadingLive) {
                updateLikeVisibility()
            }
            addSource(readyLive) {
                updateLikeVisibility()
            }
            addSource(enabledLiveData) {
                updateLikeVisibility()
            }
        }
    }

    // 좋아요 애니메이션은 모든 조건이 충족될 때만 보인다
    private fun updateLikeVisibility() {
        // A null broadcast state fails the isBlind == false test, so the animation stays hidden
        // until that state arrives.
        _isLikeLottieVisible.value = isPageSelected &&
            (broadcastStateLiveData.value?.isBlind == false) &&
            !isLoading() &&
            !isPlayerVisible &&
            !isFlagEnabled
    }

    private fun bindStartLikeVisibility() {
        _isStartLikeVisible.apply {
            addSource(broadcastStateLiveData) { updateStartLikeVisibility() }
            addSource(liveEndedState) { updateStartLikeVisibility() }
        }
    }

    private fun updateStartLikeVisibility() {
        // Uses only page selection and blind state, so the start like can show while loading or
        // other conditions still hide the lottie.
        _isStartLikeVisible.value = isPageSelected && (broadcastStateLiveData.value?.isBlind == false)
    }

    private fun startLikeClickThrottle() {
        // throttleLast sends the last signal of each one-second window; for example, five taps in
        // one second cause one requestLike that sends a count of 5.
        likeClickThrottle
            .throttleLast(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Clears the helper's request state before each throttled request.
                agreementHelper.clearRequestState()
                requestLike()
            }.addTo(disposables)
    }

    /**
     * 좋아요 API 요청
     *
     * 조건
     * 1. [likeClickCountForApi] 가 0 보다 큰가?
     * 2. 방송 상태(status)가 null 이 아닌가?
     */
    private fun requestLike() {
        // The count is captured before the call, so the request and its logs use the number of
        // taps made up to this point.
        val likeCount = likeClickCountForApi
        val isCountPositive = likeCount.isPositive()
        val status = liveInfo?.status
        val canSendLike = isCountPositive && status != null
        // When either condition fails, the pending taps are discarded, not kept for a later
        // attempt.
        if (!canSendLike) {
            resetLikeClickCountForApi()
            return
        }
        requestApi(
            action = { agreementRepository.sendLike(liveId, likeCount, status.toString()) },
            onResult = { response ->
                Logger.info(
                    TAG,
                    "API 응답(성공) : v1/broadcast/{id}/like - ${TAG} > requestLike() : " +
                            "\n(1) 요청데이터 : liveId=${liveId}, externalServiceId=${requestInfo.externalServiceId}" +
                            ", count=${likeCount}, status=${status}" +
                            " \n(2) 응답데이터 : response=${response}",
                )
                response.likeCount?.let { updateLikeCount(it) }
                agreementHelper.clearRequestState()
            },
            onError = {
                Logger.error(
                    TAG,
                    "API 응답(실패) : v1/broadcast/{id}/like - ${TAG} > requestLike() : " +
                            "\n(1) 요청데이터 : liveId=${liveId}, externalServiceId=${requestInfo.externalServiceId}" +
                            ", count=${likeCount}, status=${status}" +
                            " \n(2) 응답에러 : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable,
                )
                agreementHelper.handleErrorWithRetry(it) { requestLike() }
            },
        )
        // Runs right after the request is issued, so taps made while it is in flight build up for
        // the next throttled request.
        resetLikeClickCountForApi()
    }

    private fun startLikeInterval() {
        // Spreads the total like count evenly over the replay, treating duration as milliseconds.
        val 좋아요총건수 = productLiveData.value?.likeTotalCount
        val duration = dataStore.duration
        // A zero or missing duration or total skips the timer, which also keeps the division below
        // from running on zero.
        if (duration != 0L && 좋아요총건수 != null && 좋아요총건수 != 0L && likeLottieIntervalAnim == null) {
            // For example, a 60000 ms duration and 300 likes give 200 ms, which is raised to 350
            // ms; the first event fires at once because the initial delay is 0.
            val period = duration / 좋아요총건수
            likeLottieIntervalAnim = Flowable.interval(
                0,
                period.coerceAtLeast(MIN_LIKE_INTERVAL_MS),
                TimeUnit.MILLISECONDS
            ).subscribe {
                EventBus.post(LikeAnimationEvent())
            }
        }
    }

    private fun loadLikeLottieTasks() {
        val applicationContext = ShoppingLiveViewerSdkManager.applicationContext
        // Loads the default like effects from resources using the SDK's application context, not
        // an activity context.
        _defaultLikeLottieTaskList.value =
            loadLottieAnimationsFromRes(applicationContext, ChatStrings.AnimationResource.defaultLikeEffects)
    }

    private fun setSpecialLikeLottieTaskList(list: List<LottieTask<LottieComposition>>?) {
        _specialLikeLottieTaskList.value = list
    }

    private fun resetLikeClickCountForApi() {
        likeClickCountForApi = 0
    }

    /**
     * When the UI config needs login for likes and isLoginRequired() returns true, the tap is
     * dropped before it is logged or counted.
     */
    fun onLikeClick() {
        if (ShoppingLiveViewerSdkUiConfigsManager.isLikeNeedToLogin() && isLoginRequired()) {
            return
        }
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_LIKE)
        likeClickCountForApi += 1
        // The API counter is raised before the throttle is signaled, so the throttled request
        // always includes this tap.
        likeClickThrottle.onNext(Unit)
        EventBus.post(LikeAnimationEvent())
        incrementLikeAnimCount()
        emitLikeClickAnim()
    }

    private fun emitLikeClickAnim() {
        _showLikeButtonClickAnim.value = Unit
    }

    override fun onLiveInfoChanged(value: LiveInfoResult) {
        with(value) {
            // Inside with(value), loadLikeEffectAnimations is called on the LiveInfoResult, so the
            // special effects come from each new live info.
            setSpecialLikeLottieTaskList(loadLikeEffectAnimations(ShoppingLiveViewerSdkManager.applicationContext))
        }
    }

    override fun onCartChanged(value: CalreDexReplayExtraResult) {
        // A new extra result may raise the count and start the timer, since its total feeds
        // startLikeInterval through productLiveData.
        value.likeTotalCount?.let { updateLikeCount(it) }
        startLikeInterval()
    }

    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)
        if (isReady) {
            startLikeClickThrottle()
            loadLikeLottieTasks()
        } else {
            // Leaving the ready state drops the special effects, resets both tap counters and
            // stops the timer.
            setSpecialLikeLottieTaskList(null)
            likeClickCountForAnim = 0
            resetLikeClickCountForApi()
            disposeLikeInterval()
        }
    }

    override fun onStateChanged(state: PlayerState) {
        when (state) {
            // Only FINISHED matters here; every other player state is ignored.
            PlayerState.FINISHED -> disposeLikeInterval()
            else -> {}
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        isStopped = true
        disposeLikeInterval()
    }

    override fun onResume(owner: LifecycleOwner) {
        if (isStopped) {
            startLikeInterval()
            isStopped = false
        }
    }

    /**
     * Called on every position update; the null check in startLikeInterval makes repeat calls cost
     * nothing while the timer runs.
     */
    override fun onPositionChanged(position: Long) {
        startLikeInterval()
    }

    /**
     * The data store itself serves as the shared viewer state for the base class.
     */
    override val shoppingViewModel: BaseLiveViewerState
        get() = dataStore

    companion object {
        /**
         * A lower limit on the timer period, so large like totals never post animations more often
         * than every 350 ms.
         */
        private const val MIN_LIKE_INTERVAL_MS = 350L
        private val TAG: String = CalreDexViewerReplayLikeViewModel::class.java.simpleName
    }
}
