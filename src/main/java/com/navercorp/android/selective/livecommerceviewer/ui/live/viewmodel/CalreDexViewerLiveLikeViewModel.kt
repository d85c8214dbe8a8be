/*
 * Drives the live page's like button. It derives whether the button is enabled and visible from
 * the base class's broadcast, loading, banner and enabled-flag streams. It also counts taps and
 * sends them to the server in batches. Each tap in onLikeButtonClicked raises tapCount and emits
 * on likeSubject; once the page is ready, a throttled subscription sends the accumulated count
 * through requestLike and resets it. Server counts from API results, polling and the socket all
 * pass through updateLikeCount. Becoming ready loads the default Lottie effects, live info
 * supplies the external ones, and becoming not ready clears the counters.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import analytics.ClickArea
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieTask
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isGreaterThan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPositive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.loadLottieAnimationsFromRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.view.LikeClickEvent
import fenviria.viewer.ChatDataStoreOwner
import eventbus.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import logging.Logger
import resources.ChatStrings

// 라이브 좋아요 버튼 ViewModel
internal class CalreDexViewerLiveLikeViewModel constructor(
    override val dataStore: ChatDataStoreOwner
) : CalreDexViewerLiveBaseViewModel() {
    /**
     * Used with throttleLast, so taps within one window collapse into a single request that
     * carries their total; for example, five taps in one second produce one requestLike with
     * tapCount 5.
     */
    companion object {
        // 좋아요 요청 throttle 시간 (단위 : millis)
        const val LIKE_THROTTLE_MILLIS = 1_000L

        // 이 횟수만큼 클릭할 때마다 누적 클릭수를 표시
        const val LIKE_COUNT_STEP = 10

        private val TAG = CalreDexViewerLiveLikeViewModel::class.java.simpleName
    }

    /**
     * Holds the token-retry action created after a failed like request; it is cleared on success
     * and before each throttled request.
     */
    private var requestOnlyOne: OneShotAction<Unit>? = null

    // 클릭 가능여부
    private val _likeEnabled = MediatorLiveData<Boolean>()
    /**
     * distinctUntilChanged means a recalculation that yields the same value does not notify
     * observers again.
     */
    val likeEnabled: LiveData<Boolean> = _likeEnabled.distinctUntilChanged()

    // 버튼 표시여부
    private val _likeButtonVisible = MediatorLiveData<Boolean>()
    val likeButtonVisible: LiveData<Boolean> = _likeButtonVisible.distinctUntilChanged()

    // 좋아요 카운트
    private val _likeCount: MutableLiveData<Long> = MutableLiveData()
    val likeCount: LiveData<Long> = _likeCount.distinctUntilChanged()

    // 좋아요 클릭 Trigger
    private val _likeTrigger = MutableLiveData<Unit>()
    /**
     * Not distinct, so setting Unit on every tap reaches observers each time.
     */
    val likeTrigger: LiveData<Unit> = _likeTrigger

    // 좋아요 카운트 클릭시 몇 개 누적이 되었는지 표시하는 Trigger
    private val _showBalloonCountForLikes = MutableLiveData<Int>()
    val showBalloonCountForLikes: LiveData<Int> = _showBalloonCountForLikes

    // 리소스에서 읽은 좋아요 로티 애니메이션
    private val _productLabels = MutableLiveData<List<LottieTask<LottieComposition>>?>()
    val products: LiveData<List<LottieTask<LottieComposition>>?> = _productLabels

    // 라이브 정보에서 받은 좋아요 로티 애니메이션
    private val _externalProductLabels = MutableLiveData<List<LottieTask<LottieComposition>>?>()
    val externalProducts: LiveData<List<LottieTask<LottieComposition>>?> = _externalProductLabels

    // 좋아요 버튼 클릭 이벤트 (throttle 후 좋아요 요청)
    private val likeSubject: PublishSubject<Unit> by lazy {
        PublishSubject.create()
    }

    /**
     * Taps not yet sent; reset after every request attempt and when the page stops being ready.
     */
    private var tapCount: Int = 0

    /**
     * Taps since the page last stopped being ready; drives the balloon shown every LIKE_COUNT_STEP
     * taps.
     */
    private var clickCount = 0

    init {
        bindView()

        // 이벤트에 따른 좋아요 활성화/비활성화 처리
        _likeEnabled.addSource(broadcastStateData) {
            updateLikeEnabled()
        }
        _likeEnabled.addSource(loadingLive) {
            updateLikeEnabled()
        }
        _likeEnabled.addSource(bannerVisibleData) {
            updateLikeEnabled()
        }
        _likeEnabled.addSource(enabledFlagData) {
            updateLikeEnabled()
        }

        // Visibility depends only on the broadcast state and the enabled flag; loading and the
        // banner disable the button without hiding it.
        _likeButtonVisible.addSource(broadcastStateData) {
            updateLikeButtonVisible()
        }
        _likeButtonVisible.addSource(enabledFlagData) {
            updateLikeButtonVisible()
        }
    }

    private fun requestLike() {
        // 좋아요 클릭 처리 API 요청
        val likeCount = tapCount
        // The status is sent as a string; if liveInfo is not loaded yet, the taps are dropped by
        // the else branch.
        val transition = liveInfo?.status


        if (likeCount.isPositive() && transition != null) {

            this@CalreDexViewerLiveLikeViewModel.requestApi(
                { repository.sendLike(liveId, likeCount, transition.toString()) },
                {
                    Logger.info(
                        TAG,
                        "API 응답(성공) : v1/broadcast/{id}/like - " +
                            "$TAG > requestLike() : " +
                            "\n(1) 요청데이터 : liveId=${liveId}, externalServiceId=${requestInfo.externalServiceId}, " +
                            "count=$likeCount, status=${transition}" +
                            " \n(2) 응답데이터 : response=${it}"
                    )
                    requestOnlyOne = null
                },
                {
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/broadcast/{id}/like - " +
                            "$TAG > requestLike() : " +
                            "\n(1) 요청데이터 : liveId=${liveId}, externalServiceId=${requestInfo.externalServiceId}, " +
                            "count=$likeCount, status=$transition" +
                            " \n(2) 응답에러 : errorCode=${it.errorCode}, message=${it.message}", it.throwable
                    )

                    // On failure, the token manager gets the error and a callback that re-runs
                    // requestLike, which reads tapCount afresh; the OneShotAction is invoked
                    // immediately.
                    requestOnlyOne = OneShotAction<Unit> { _ -> CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(it) { requestLike() } }.apply { invokeOnce(Unit) }
                }

            )
            // The reset happens right after dispatch, not in a callback, so taps arriving while
            // the request is in flight count toward the next request.
            resetTapCount()
        } else {
            resetTapCount()
        }
    }

    private fun updateProductsFromApplicationContext() {
        val labels = loadLottieAnimationsFromRes(
            ShoppingLiveViewerSdkManager.applicationContext, ChatStrings.AnimationResource.defaultLikeEffects
        )
        _productLabels.value = labels
    }

    /**
     * 새로 받은 좋아요 값이 더 클 경우만 변경됨
     */
    private fun updateLikeCount(newCount: Long) {
        // Keeps the shown count from moving backwards: with 120 shown, a late socket value of 118
        // is ignored.
        if (newCount.isGreaterThan(_likeCount.value)) {
            _likeCount.value = newCount
        }
    }

    private fun updateLikeCountDisplay() {
        // Posts on every tenth tap: the 10th and 20th taps post 10 and 20, while the 9th posts
        // nothing.
        clickCount++

        if (clickCount % LIKE_COUNT_STEP == 0) {
            _showBalloonCountForLikes.value = clickCount
        }
    }

    private fun subscribeLikeClicks() {
        // throttleLast emits the last event of each one-second window; observeOn keeps requestLike
        // and the LiveData writes on the main thread.
        likeSubject.throttleLast(LIKE_THROTTLE_MILLIS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requestOnlyOne = null
                requestLike()
            }.addTo(disposables)
    }

    private fun updateLikeEnabled() {
        this._likeEnabled.value = canLike()
    }

    private fun updateLikeButtonVisible() {
        this._likeButtonVisible.value = isLikeButtonVisible()
    }

    private fun canLike(): Boolean {
        // All four conditions must hold: flag on, broadcast ready, not loading, no banner.
        val canLike = isEnabledFlag
            && broadcastStateData.value?.isReady() == true
            && !isLoading()
            && !isBannerVisible

        return canLike
    }

    private fun isLikeButtonVisible(): Boolean {
        // Reads the broadcastState property rather than the LiveData's value that canLike uses.
        return isEnabledFlag
            && broadcastState?.isReady() == true
    }

    private fun resetTapCount() {
        tapCount = 0
    }

    fun onLikeButtonClicked() {
        // When the config needs login and the user must log in, the tap is ignored entirely: no
        // log, count or event.
        if (ShoppingLiveViewerSdkUiConfigsManager.isLikeNeedToLogin() && isLoginRequired()) {
            return
        }
        ClickLogger.logClick(ClickArea.LIVE_LIKE)
        // tapCount is incremented before onNext, so the throttled request includes this tap.
        tapCount++
        likeSubject.onNext(Unit)
        EventBus.post(LikeClickEvent())
        updateLikeCountDisplay()
        _likeTrigger.value = Unit
    }

    override fun onProductInfoUpdated(
        lastEvent: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        isForeground: Boolean,
        roundTripTimeMillis: Long?
    ) {
        val likeCount = lastEvent.extraCount?.likeCount
        if (likeCount != null) {
            // The session poll's count comes the way the session socket's does.
            if (requestParams.requestType == RequestParamsType.POLLING) {
                onUpdateSocketLikeCount(likeCount.toLong())
            } else {
                updateLikeCount(likeCount.toLong())
            }
        }
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        if (ready) {
            subscribeLikeClicks()
            updateProductsFromApplicationContext()
        } else {
            // Not ready: clears the external effects and both counters, so stale taps are never
            // sent after the page returns.
            _externalProductLabels.value = null
            clickCount = 0
            resetTapCount()
        }
    }

    override fun onLiveInfoChanged(result: LiveInfoResult, isForeground: Boolean) {
        // Every live-info change replaces the external effects, including with null if
        // loadLikeEffectAnimations returns none.
        _externalProductLabels.value =
            result.loadLikeEffectAnimations(ShoppingLiveViewerSdkManager.applicationContext)
    }

    fun onUpdateSocketLikeCount(likeCount: Long) {
        // The update runs in viewModelScope, whose main dispatcher keeps the LiveData write on the
        // main thread.
        viewModelScope.launch {
            updateLikeCount(likeCount)
        }
    }

}
