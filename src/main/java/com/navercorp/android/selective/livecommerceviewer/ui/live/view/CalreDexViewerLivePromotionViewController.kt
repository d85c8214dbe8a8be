/*
 * Drives the live viewer's promotion button overlay by wiring its click and accessibility text,
 * then reacting to three LiveData streams from the shared promotion view model: alignment,
 * visibility and an animation trigger. Alignment rewrites the promotion layout's constraints on
 * the binding root through a ConstraintSet. When triggered, a bounce on the button and a particle
 * flash start together after a one-second delay. Each effect then replays through
 * startRepeatAnimation until its count is reached, and the particle view is hidden after its last
 * run.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import animation.AnimationAdapter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLivePromotionViewModel
import databinding.ViewerLayoutBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * Constructing an instance does all the wiring at once through init, so the binding must already
 * be inflated and viewLifecycleOwner usable for observing.
 */
internal class CalreDexViewerLivePromotionViewController(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    companion object {
        private val TAG = CalreDexViewerLivePromotionViewController::class.java.simpleName
        /**
         * Used both as the wait before the first animation run and as the gap between button
         * replays.
         */
        private const val DEFAULT_DELAY_MS = 1000L
    }

    private val promotionButton: AppCompatImageView by lazy { binding.ivPromotion }
    private val promotionParticleView: AppCompatImageView by lazy { binding.ivPromotionParticle }
    private val promotionLayout: ConstraintLayout by lazy { binding.clPromotionLayout }
    /**
     * Resolved from viewModelStoreOwner's store, so this controller shares the ViewModel instance
     * with anything else using the same owner.
     */
    private val viewModel: CalreDexViewerLivePromotionViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLivePromotionViewModel::class.java]
    }

    init {
        setupView()
        observeViewModel()
    }

    private fun observeViewModel() {
        // true places the promotion at the top end, and false places it at the top start, as laid
        // out in updatePromotionLayout.
        observeLiveData(viewModel.alignLive, viewLifecycleOwner) {
            alignPromotion(it)
        }

        observeLiveData(viewModel.visibleLive, viewLifecycleOwner) {
            setPromotionVisible(it)
        }

        // A false value only skips starting; it does not stop animations already running.
        observeLiveData(viewModel.animateLive, viewLifecycleOwner) {
            startPromotionButtonAnimation(it)
        }
    }

    private fun setupView() {
        promotionButton.run {
            setDebouncedClickListener(onClick = {
                viewModel.onPromotionClicked()
            })
            contentDescription = promotionButton.getStringRes(R.string.promotion_button_description)
            setAccessibility(AccessibilityRole.BUTTON, R.string.promotion_button_hint)
        }
    }

    private fun updatePromotionLayout(isEndAligned: Boolean, view: View) {
        val resource = binding.root
        val id = view.id

        // Cloning the root's current constraints keeps every other view in place when applyTo
        // rewrites the layout.
        val constraintSet = ConstraintSet()
        constraintSet.clone(resource)

        // All three edges are cleared so that a start link from an earlier call cannot fight a new
        // end link, and the reverse.
        constraintSet.clear(id, ConstraintSet.START)
        constraintSet.clear(id, ConstraintSet.TOP)
        constraintSet.clear(id, ConstraintSet.END)

        if (isEndAligned) {
            constraintSet.connect(
                id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dpToPx(12)
            )
            constraintSet.connect(
                id,
                ConstraintSet.TOP,
                binding.topAnchorLayout.root.id,
                ConstraintSet.BOTTOM,
                dpToPx(8)
            )
        } else {
            // The start-aligned case anchors under R.id.promotion_top_anchor, not under
            // topAnchorLayout as the end-aligned case does.
            constraintSet.connect(
                id,
                ConstraintSet.TOP,
                R.id.promotion_top_anchor,
                ConstraintSet.BOTTOM,
                dpToPx(6)
            )
            constraintSet.connect(
                id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                dpToPx(16)
            )
        }

        // Without this call the edits stay in the ConstraintSet object and the screen does not
        // change.
        constraintSet.applyTo(resource)
    }

    private fun animateButton() {
        // pivotY 1f keeps the bottom edge fixed, so the button shrinks toward its bottom centre to
        // 93%.
        val scaleDownAnimation = ScaleAnimation(
            1f, 0.93f, 1f, 0.93f,
            Animation.RELATIVE_TO_SELF, 0.5f, // pivotX
            Animation.RELATIVE_TO_SELF, 1f    // pivotY
        ).apply {
            duration = 250
            interpolator = PathInterpolatorCompat.create(0.33f, 1.0f, 0.68f, 1f) // cubic-bezier
        }

        val scaleUpAnimation = ScaleAnimation(
            0.93f, 1f, 0.93f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, // pivotX
            Animation.RELATIVE_TO_SELF, 1f    // pivotY
        ).apply {
            // The scale-up waits for the 250 ms shrink, so one run of the set lasts 250 + 1300 =
            // 1550 ms.
            startOffset = 250 // 이전 애니메이션 끝나고 시작
            duration = 1300
            interpolator = ElasticOutInterpolator() // elastic bounce
        }

        // false lets each child keep its own interpolator instead of sharing one, and fillAfter
        // holds the final scale of 1 between replays.
        val bounceAnimation = AnimationSet(false).apply {
            fillAfter = true
            addAnimation(scaleDownAnimation)
            addAnimation(scaleUpAnimation)
        }

        // A 1550 ms run plus a 1000 ms gap gives a 2550 ms cycle, the same as the particle's 1050
        // ms run plus its 1500 ms gap, so the two effects stay roughly in step.
        startRepeatAnimation(
            view = promotionButton,
            animationSet = bounceAnimation,
            repeatCount = 3,
            delayMs = DEFAULT_DELAY_MS,
        )
    }

    private fun animateParticle() {
        // Alpha 0 → 1
        val alphaInAnimation = AlphaAnimation(0f, 1f).apply {
            // fillBefore keeps alpha at 0 during the 250 ms offset, so the particle does not
            // appear at full opacity before fading in.
            fillBefore = true
            startOffset = 250
            duration = 400
            interpolator = PathInterpolatorCompat.create(0.33f, 1.0f, 0.68f, 1f)
        }

        val scaleAnimation = ScaleAnimation(
            0.95f, 1f, 0.95f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, // pivotX
            Animation.RELATIVE_TO_SELF, 1f,   // pivotY
        ).apply {
            startOffset = 250
            duration = 800
            interpolator = PathInterpolatorCompat.create(0.33f, 1.0f, 0.68f, 1f)
        }

        // Alpha 1 → 0
        val alphaOutAnimation = AlphaAnimation(1f, 0f).apply {
            // The fade-out starts as the fade-in ends (250 + 400), and it finishes at 1050 ms
            // together with the scale.
            startOffset = 650
            duration = 400
            interpolator = PathInterpolatorCompat.create(0.65f, 0.0f, 0.35f, 1.0f)
        }

        val particleAnimation = AnimationSet(false).apply {
            fillAfter = true
            addAnimation(alphaInAnimation)
            addAnimation(scaleAnimation)
            addAnimation(alphaOutAnimation)
        }

        startRepeatAnimation(
            view = promotionParticleView,
            animationSet = particleAnimation,
            repeatCount = 3,
            delayMs = 1500,
        )
    }

    private fun startRepeatAnimation(
        view: View,
        animationSet: AnimationSet,
        repeatCount: Int,
        delayMs: Long,
    ) {
        // A new counter and listener are created for each call, so a fresh trigger starts counting
        // from zero again.
        var count = 0

        // The listener and count are shared by every replay of this set. count rises on each
        // start, so with repeatCount 3 the set plays three times; after the third end the particle
        // is hidden and the button, the promotions' entry, stays.
        animationSet.setAnimationListener(object : AnimationAdapter() {
            override fun onAnimationStart(animation: Animation?) {
                count++
            }
            override fun onAnimationEnd(animation: Animation?) {
                if (count < repeatCount) {
                    // The replay runs in lifecycleScope, so a pending delay is cancelled when
                    // viewLifecycleOwner is destroyed, and no replay fires on a dead view.
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(delayMs)
                        view.startAnimation(animationSet)
                    }
                } else if (view === promotionParticleView) {
                    view.hide()
                }
            }
        })

        // Clearing first drops any animation still attached from an earlier trigger before the new
        // set starts.
        view.clearAnimation()
        view.startAnimation(animationSet)
    }

    private fun alignPromotion(aligned: Boolean) {
        updatePromotionLayout(aligned, promotionLayout)
    }

    private fun setPromotionVisible(visible: Boolean?) {
        // null is treated as hidden.
        promotionLayout.setVisible(visible == true)
    }

    private fun startPromotionButtonAnimation(start: Boolean) {
        if (start) {
            // Both animations start in the same coroutine after the delay, so their first runs
            // begin together.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(DEFAULT_DELAY_MS)
                animateButton()
                animateParticle()
            }
        }
    }

    // Custom Interpolator for elastic bounce
    class ElasticOutInterpolator : Interpolator {
        /**
         * A period of 0.25 of the input range gives the oscillation four cycles between 0 and 1,
         * and 2^(-10·input) damps them.
         */
        private val period = 0.25f

        override fun getInterpolation(input: Float): Float {
            // At input 0 the result is sin(-π/2) + 1 = 0; at input 1 it is 2^-10 · sin(7.5π) + 1 ≈
            // 0.999, so the scale settles close to, but just under, 1.
            return (2.0.pow((-10 * input).toDouble()) * sin((input - period / 4) * (2 * PI) / period) + 1).toFloat()
        }
    }
}
