/*
 * Shows heads-up notices from the view model in a card that slides down from above, stays on
 * screen and slides back up, then tells the view model no notice is showing. Each non-null notice
 * from the popupLayer LiveData becomes a view placed in the card. If the card is already visible,
 * only its content is swapped and the running animation carries on. One shared AnimationSet,
 * filled once at construction, holds both the slide-in and the delayed slide-out, and its end
 * hides the card. A finish or URL click starts a separate slide-out whose end does the same.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import animation.AnimationAdapter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.fadeIn
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.HeadsUpViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import logging.Logger
import databinding.ShortClipBinding

/**
 * 라이브 숏클립팝업의 애니메이션 및 에니메이션 콜백 핸들링
 * CalreDexViewerShortClipViewModel 를 사용
 */
class ShortClipViewController(
    private val fragment: CalreDexViewerBaseFragment,
    private val shortClipBinding: ShortClipBinding,
) {
    private val shortClipViewModel: HeadsUpViewModel by fragment.viewModels()
    private val calreDexViewModel: CalreDexViewerShortClipViewModel by fragment.viewModels()
    /**
     * Created lazily but filled only once, in initAnimations; the true argument makes both child
     * slides use the set's interpolator.
     */
    private val animationSet by lazy { AnimationSet(true) }
    private val layerNotice: CardView by lazy {
        shortClipBinding.layerNotice
    }

    init {
        initAnimations()
        observeViewModels()
    }

    private fun showPopupLayer(popupLayer: LayerNotice) {
        bindPopupLayerView(popupLayer)

        // When a notice is already showing, the new content replaces it without restarting the
        // animation, so it leaves on the earlier notice's schedule.
        if (layerNotice.isVisible) {
            return
        }

        // Drops any leftover animation so the set starts again from above.
        layerNotice.clearAnimation()
        // The listener is replaced on each show. The set ends only after its slide-out, about 3800
        // ms after it starts (3600 ms offset plus 200 ms).
        animationSet.setAnimationListener(object : AnimationAdapter() {
            override fun onAnimationStart(animation: Animation?) {
                layerNotice.fadeIn()
            }

            override fun onAnimationEnd(animation: Animation?) {
                onHideAnimationFinished()
            }
        })
        layerNotice.startAnimation(animationSet)
    }

    private fun initAnimations() {
        // Moves from 1000 px above into place during the first 200 ms.
        val animDownIn = TranslateAnimation(
            0.0f,
            0.0f,
            -1000.0f,
            0.0f,
        ).apply {
            duration = ANIMATION_DURATION_MS
        }

        // Moves back up 1000 px between 3600 ms and 3800 ms, so a notice rests in place for about
        // 3400 ms after arriving.
        val animDownOut = TranslateAnimation(
            0.0f,
            0.0f,
            0.0f,
            -1000.0f,
        ).apply {
            startOffset = ANIMATION_START_OFFSET
            duration = ANIMATION_DURATION_MS
        }

        animationSet.addAnimation(animDownIn)
        animationSet.addAnimation(animDownOut)
        animationSet.interpolator = AnimationConfig.interpolator
    }

    private fun bindPopupLayerView(popupLayer: LayerNotice) {
        Logger.log(TAG, "$TAG > bindPopupLayerView() : popupLayer=${popupLayer.javaClass.simpleName}")
        // Each listed type gets a finish callback that slides the card out, and UrlLayer also gets
        // the URL click handler.
        val view: View? = when (popupLayer) {
            is LayerNotice.TimerLayer -> popupLayer.createView(layerNotice) { handlePopupLayerFinish() }
            is LayerNotice.MessageLayer -> popupLayer.createView(layerNotice) { handlePopupLayerFinish() }
            is LayerNotice.BannerLayer -> popupLayer.createView(layerNotice) { handlePopupLayerFinish() }
            is LayerNotice.ButtonLayer -> popupLayer.createView(layerNotice) { handlePopupLayerFinish() }
            is LayerNotice.UrlLayer -> popupLayer.createView(layerNotice, ::onUrlClicked) { handlePopupLayerFinish() }
            else -> null
        }

        // Clearing first keeps the card holding only the latest notice's view.
        layerNotice.removeAllViews()
        layerNotice.addView(view)
    }

    private fun observeViewModels() {
        // Null values are ignored, so clearing popupLayer does not hide a card that is already
        // showing.
        observeLiveData(shortClipViewModel.popupLayer, fragment.viewLifecycleOwner) { it?.let(::showPopupLayer) }

        observeLiveData(calreDexViewModel.liveEndedState, fragment.viewLifecycleOwner) { isLiveEnded ->
            if (!isLiveEnded) {
                // When the live is reported as not ended, any running slide on the card is
                // stopped.
                layerNotice.clearAnimation()
            }
        }
    }

    private fun onUrlClicked(url: String) {
        // Slides the card out before passing the URL to the view model.
        handlePopupLayerFinish()
        shortClipViewModel.onClickLayerHeadsUpWithUrl(url)
    }

    private fun handlePopupLayerFinish() {
        // Starting this on the card replaces the shared set, so the timed slide-out is cut short
        // and this 200 ms slide-up hides the card instead.
        val out = TranslateAnimation(0f, 0f, 0f, -1000f).apply {
            duration = ANIMATION_DURATION
        }

        // The layer is hidden once the slide-up ends.
        out.setAnimationListener(object : AnimationAdapter() {
            override fun onAnimationEnd(animation: Animation?) {
                onHideAnimationFinished()
            }
        })
        layerNotice.startAnimation(out)
    }

    /**
     * Hides the card after a slide-out, so the next notice slides in, then tells the view model no
     * heads-up is showing.
     */
    private fun onHideAnimationFinished() {
        layerNotice.hide()
        shortClipViewModel.updateCurrentHeadsUpShowing(false)
    }

    companion object {
        private val TAG: String = ShortClipViewController::class.java.simpleName

        private const val ANIMATION_DURATION_MS: Long = 200L
        const val ANIMATION_DURATION: Long = 200L
        /**
         * Counted from the start of the shared set, so the slide-out begins 3400 ms after the 200
         * ms slide-in ends.
         */
        private const val ANIMATION_START_OFFSET: Long = 3600L
    }
}
