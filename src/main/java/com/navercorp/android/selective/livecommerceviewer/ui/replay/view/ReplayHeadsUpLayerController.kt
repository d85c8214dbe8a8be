/*
 * Shows a notice card that slides down from the top of the replay screen and slides back up after
 * a few seconds. The view model's showHeadUpLayer stream drives handleState. handleState rebuilds
 * the card's single child through renderContent, and runs the shared in/out AnimationSet only when
 * the card is hidden. A separate stream, enabledLiveData, sets the card's top margin. Both the set
 * finishing and a dismiss callback from the notice view end in onHideFinished, which hides the
 * card and reports false to the view model.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import listener.AnimationListener as AnimationListenerAdapter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.fadeIn
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayHeadsUpViewModel
import databinding.ShoppingLiveViewerReplayBinding

/**
 * 재생 화면 헤드업(위에서 아래로 내려오는) 알림 레이어.
 * - LayerNotice를 생성/갱신
 * - 슬라이드-인/아웃 애니메이션 처리
 * - 상태에 따라 상단 여백 조정
 */
internal class ReplayHeadsUpLayerController(
    private val binding: ShoppingLiveViewerReplayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner
) {
    /**
     * Resolved from the given store owner, so this is the instance scoped to that owner; it is
     * first created when observeViewModel runs from init.
     */
    private val viewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayHeadsUpViewModel::class.java)
    }

    /**
     * The true argument makes the set's own interpolator apply to both child animations. The same
     * set is reused for every show, and its listener is replaced each time.
     */
    private val animationSet by lazy { AnimationSet(true) }

    private val layerNotice: CardView = binding.layoutLiveViewerLayerNotice

    init {
        observeViewModel()
        setupAnimations()
    }

    private fun renderContent(notice: LayerNotice) {
        // Each known notice type gets a dismiss callback that slides the card out. For a link
        // notice, the link is also passed to the view model after the slide-out starts. Any other
        // type returns early, leaving the previous content in the card.
        val view: View = when (notice) {
            is LayerNotice.WithLink -> notice.create(
                viewGroup = layerNotice,
                onLinkTask = {
                    slideOutAndHide()
                    submitLink(it)
                },
                onLinkRemoveTask = {
                    slideOutAndHide()
                }
            )

            is LayerNotice.Simple -> notice.create(viewGroup = layerNotice) {
                slideOutAndHide()
            }

            is LayerNotice.Closable -> notice.create(viewGroup = layerNotice) {
                slideOutAndHide()
            }

            is LayerNotice.Banner -> notice.create(viewGroup = layerNotice) {
                slideOutAndHide()
            }

            is LayerNotice.Other -> notice.create(viewGroup = layerNotice) {
                slideOutAndHide()
            }

            else -> return
        }

        // Clearing first keeps exactly one notice view in the card, so a new notice replaces the
        // old one instead of stacking below it.
        layerNotice.run {
            removeAllViews()
            addView(view)
        }
    }

    /* 슬라이드-인/아웃 애니메이션 */

    private fun slideOutAndHide() {
        // Stops the running show animation so that this 200 ms upward slide takes over;
        // onHideFinished runs when it ends.
        layerNotice.clearAnimation()

        TranslateAnimation(0f, 0f, 0f, -1000f).apply {
            duration = 200L
            setAnimationListener(object : AnimationListenerAdapter {
                override fun onAnimationEnd(animation: Animation?) {
                    onHideFinished()
                }
            })
        }.also {
            layerNotice.startAnimation(it)
        }
    }

    private fun setupAnimations() {
        // Timeline of the set: the card slides down from -1000 px to 0 during 0–200 ms, stays in
        // place, then slides back up from 3600 to 3800 ms. After that the set ends and the card is
        // hidden.
        val animIn = TranslateAnimation(0f, 0f, -1000f, 0f).apply { duration = 200L }
        val animOut = TranslateAnimation(0f, 0f, 0f, -1000f).apply {
            startOffset = 3600L // 3.6s 후에 슬라이드 아웃
            duration = 200L
        }

        animationSet.apply {
            addAnimation(animIn)
            addAnimation(animOut)
            interpolator = AnimationConfig.interpolator
        }
    }

    /* 상태 제어 */

    private fun observeViewModel() {
        viewModel.apply {
            observeLiveData(showHeadUpLayer, viewLifecycleOwner) {
                handleState(it)
            }

            observeLiveData(enabledLiveData, viewLifecycleOwner) {
                applyTopInset(it)
            }
        }
    }

    /**
     * Common end of every dismissal: clears any animation still attached, hides the card and tells
     * the view model that no heads-up is showing.
     */
    private fun onHideFinished() {
        layerNotice.run {
            clearAnimation()
            hide()
        }

        viewModel.updateCurrentHeadUpLayerShowing(false)
    }

    private fun applyTopInset(visible: Boolean) {
        val topMargin = visible.let {
            if (it) {
                // When enabled, the top margin is the screen height times NOTICE_WIDTH_RATIO,
                // truncated. For example, a 2000 px high screen gives (2000 * 0.49).toInt() = 980
                // px. When disabled, the margin is 0.
                val height = ScreenMetrics.heightOf(layerNotice.context)
                (height * NOTICE_WIDTH_RATIO).toInt()
            } else {
                0
            }
        }

        layerNotice.setMargins(top = topMargin)
    }

    /**
     * Content is refreshed even when the card is already visible. A new notice then swaps in place
     * while the running animation keeps its timing and is not restarted.
     */
    private fun handleState(notice: LayerNotice) {
        // Message 채워 넣기
        renderContent(notice)

        // 이미 표시 중이면 무시
        if (layerNotice.isVisible) return

        // 현재 애니메이션 취소
        cancelAnimation()

        // 리스너 등록 후 애니메이션 시작
        animationSet.let { animSet ->
            layerNotice.apply {
                // The listener is attached just before starting, so the fade-in runs when the set
                // starts and onHideFinished runs once the 3.8 s set completes.
                setAnimationListenerFor(animSet)
                startAnimation(animSet)
            }
        }
    }

    private fun cancelAnimation() {
        layerNotice.run {
            clearAnimation()
        }
    }

    private fun submitLink(link: String) {
        viewModel.onClickHeadUpLayerLink(link)
    }

    /**
     * 애니메이션 시작 시 페이드-인, 종료 시 숨김 동작 처리.
     */
    private fun View.setAnimationListenerFor(animation: AnimationSet) {
        // Replaces any listener left by a previous show; both callbacks act on layerNotice
        // directly.
        animation.setAnimationListener(object : AnimationListenerAdapter {
            override fun onAnimationEnd(animation: Animation?) {
                onHideFinished()
            }

            override fun onAnimationStart(animation: Animation?) {
                layerNotice.fadeIn()
            }
        })
    }

    companion object {
        /**
         * Fraction of the screen height used as the top margin in applyTopInset.
         */
        private const val NOTICE_WIDTH_RATIO = 0.49f
    }
}
