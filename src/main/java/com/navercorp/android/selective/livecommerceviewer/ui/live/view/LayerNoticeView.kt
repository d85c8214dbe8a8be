/*
 * Shows heads-up layer notices in a card of the live viewer by watching three LiveData streams of
 * the heads-up view model, building the child view for each notice and animating the card in,
 * holding it, then sliding it out. A new notice always replaces the card's content. If the card is
 * already visible, the running animation is left alone. Otherwise the shared animation set is
 * restarted with a listener that shows the card at its start and resets it at its end. Taps inside
 * a notice call slideOut, which runs a separate upward animation and ends in the same reset.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import analytics.AnalyticsEvent
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.clearLayerState
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.show
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveHeadsUpViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import databinding.ViewerLayoutBinding

internal class LayerNoticeView(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner
) {
    /**
     * Read through the binding on every access instead of being cached.
     */
    private val layerNoticeView: CardView
        get() = binding.layoutLiveViewerLayerNotice

    /**
     * ViewModelProvider returns one instance per owner and class, so these are the same view
     * models other code with this owner gets; lazy defers the lookup until first use.
     */
    private val liveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveViewModel::class.java]
    }

    private val shoppingViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveHeadsUpViewModel::class.java]
    }

    private val chatViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveChatViewModel::class.java]
    }

    /**
     * One set is reused for every notice: its two translations are added once in initAnimations
     * and only its listener is swapped in showNotice.
     */
    private val animationSet: AnimationSet by lazy {
        AnimationSet(true)
    }

    init {
        observeViewModel()
        initAnimations()
    }

    private fun renderNotice(notice: LayerNotice) {
        // Each branch builds the notice's view inside the card and wires its tap callbacks; every
        // callback starts with slideOut, and the link-bearing kinds then report the click to the
        // heads-up view model.
        val view = when (notice) {
            is LayerNotice.PromotionWinnerLayer -> notice.create(
                layerNoticeView,
                onLinkTask = {
                    slideOut()
                    shoppingViewModel.onClickNckLayer(notice)
                },
                onLinkRemoveTask = { slideOut() },
            )

            is LayerNotice.NewEventLayer -> notice.create(
                layerNoticeView,
                onLinkTask = {
                    slideOut()
                    shoppingViewModel.onClickNewEventLayer(notice)
                },
                onLinkRemoveTask = { slideOut() },
            )

            is LayerNotice.WithLink -> notice.create(
                layerNoticeView,
                onLinkTask = { link ->
                    slideOut()
                    shoppingViewModel.onClickHeadsUpLayerLink(link)
                },
                onLinkRemoveTask = { slideOut() },
            )

            is LayerNotice.ReplyChatLayer -> notice.create(layerNoticeView) {
                // The layer starts hiding first, then the click is logged and the reply popup is
                // requested from the live view model.
                slideOut()
                openReplyPopup()
            }

            is LayerNotice.Simple -> notice.create(layerNoticeView) { slideOut() }
            is LayerNotice.Closable -> notice.create(layerNoticeView) { slideOut() }
            is LayerNotice.Banner -> notice.create(layerNoticeView) { slideOut() }
            is LayerNotice.Other -> notice.create(layerNoticeView) { slideOut() }
            // The short clip's kinds never come to a live page.
            else -> return
        }

        // Returning from the else branch above skips this, so an unhandled kind leaves the card's
        // previous content in place; clearing first keeps at most one notice view in the card.
        layerNoticeView.removeAllViews()
        layerNoticeView.addView(view)
    }

    private fun slideOut() {
        layerNoticeView.clearLayerState()

        val slideOut =
            TranslateAnimation(0f, 0f, 0f, -1000f).apply {
                duration = HIDE_DURATION
                setAnimationListener(object : AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        // Same reset as at the end of the auto-hide set, so both exit paths tell
                        // the view model the layer is no longer showing.
                        resetLayer()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }

        chatViewModel.setStartWriteChat(false)
        layerNoticeView.startAnimation(slideOut)
    }

    private fun initAnimations() {
        val slideIn =
            TranslateAnimation(0f, 0f, -1000f, 0f).apply {
                duration = SHOW_DURATION
            }

        val delay =
            TranslateAnimation(0f, 0f, 0f, -1000f).apply {
                // The offset counts from the start of the whole set, so the card slides in from 0
                // to 200 ms, rests until 3600 ms, then rises over 200 ms, and the set ends at 3800
                // ms.
                startOffset = DELAY_OFFSET
                duration = HIDE_DURATION
            }

        animationSet.run {
            addAnimation(slideIn)
            addAnimation(delay)
            // The set was built with shareInterpolator true, so both translations use this one
            // interpolator.
            interpolator = AnimationConfig.interpolator
        }
    }

    private fun observeViewModel() {
        shoppingViewModel.apply {
            observeLiveData(hiddenLive, viewLifecycleOwner) { hidden ->
                updateLayerHeight(hidden)
            }

            observeLiveData(clickableLive, viewLifecycleOwner) { enable ->
                setClickableState(enable)
            }

            // Every emitted layer goes to showNotice, including a value the LiveData already holds
            // when observation starts, since LiveData delivers its latest value to a newly active
            // observer.
            observeLiveData(headsUpLayer, viewLifecycleOwner) { layer ->
                showNotice(layer)
            }
        }
    }

    private fun openReplyPopup() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLY_POP_UP)
        liveViewModel.showReplyPopup()
    }

    /**
     * Called at the end of both the auto-hide set and slideOut.
     */
    private fun resetLayer() {
        layerNoticeView.clearLayerState()
        layerNoticeView.hide()
        shoppingViewModel.updateCurrentHeadsUpLayerShowing(false)
    }

    private fun setClickableState(disable: Boolean) {
        // The observed value arrives in a parameter named disable: true from clickableLive makes
        // the card non-clickable, false makes it clickable.
        layerNoticeView.isClickable = !disable
    }

    private fun updateLayerHeight(hidden: Boolean) {
        // With hidden true the height is 49% of the screen height, e.g. a 2000 px screen gives
        // (2000 * 0.49).toInt() = 980; with false it is 0.
        val height =
            if (hidden) {
                (ScreenMetrics.getScreenHeight(layerNoticeView.context) * LAYER_HEIGHT_RATIO).toInt()
            } else {
                0
            }
        layerNoticeView.setHeight(height)
    }

    private fun showNotice(notice: LayerNotice) {
        renderNotice(notice)

        // A notice arriving while the card is visible only swaps the content rendered above and
        // does not restart the 3800 ms timeline.
        if (layerNoticeView.visibility == View.VISIBLE) return

        // Drops any animation still attached to the card before the set is started again.
        clearLayerAnimation()

        // Replaced on every start, since the set object is shared across notices.
        animationSet.setAnimationListener(
            object : AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The card becomes visible only when the slide-in begins, not when content is
                    // rendered.
                    layerNoticeView.show()
                }

                override fun onAnimationEnd(animation: Animation?) {
                    resetLayer()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            }
        )

        layerNoticeView.startAnimation(animationSet)
    }

    private fun clearLayerAnimation() {
        layerNoticeView.clearAnimation()
    }

    /**
     * Lets the owner cancel whichever animation the card is running, the shared set or a
     * slide-out.
     */
    fun stopAnimation() {
        clearLayerAnimation()
    }

    companion object {
        private val TAG = LayerNoticeView::class.java.simpleName
        private const val LAYER_HEIGHT_RATIO = 0.49f

        const val HIDE_DURATION = 200L
        const val SHOW_DURATION = 200L
        /**
         * All three are milliseconds, as they feed Animation duration and startOffset.
         */
        const val DELAY_OFFSET = 3600L
    }
}
