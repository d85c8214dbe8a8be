/*
 * Shows the chat overlay's service logo either as a Lottie animation loaded from a URL or as a
 * static fallback image. bindServiceLogo starts an asynchronous composition load; success goes to
 * onLottieLoaded and failure to onLottieError. A null URL, a null composition or an error all end
 * in showFallbackLogo. Whenever the static logo's visibility changes, the recommend icon's
 * constraints are rewritten so it sits beside the logo that is actually shown.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import logging.Logger
import resource.R

class ChatView(
    private val tag: String,
    private val viewerId: Long,
    private val lottieSeasonalServiceLogo: LottieAnimationView,
    private val ivServiceLogo: ImageView,
    private val ivRecommend: ImageView,
) {

    fun bindServiceLogo(liveStartLottie: String?) {
        if (liveStartLottie == null) {
            showFallbackLogo()
            return
        }
        // The result arrives later through the listeners; until then the views keep whatever state
        // they already had.
        LottieCompositionFactory.fromUrl(lottieSeasonalServiceLogo.context, liveStartLottie)
            .addListener {
                onLottieLoaded(liveStartLottie, it)
            }.addFailureListener {
                onLottieError(it)
            }
    }

    private fun onLottieLoaded(lottieUrl: String, composition: LottieComposition?) {
        if (composition == null) {
            showFallbackLogo()
        } else {
            Logger.debug(tag, "$tag > bindServiceLogoView::LottieTask::onSuccess ==> viewerId:$viewerId, url:$lottieUrl")
            showLottieLogo(composition)
        }
    }

    private fun onLottieError(throwable: Throwable) {
        Logger.error(tag, "$tag > bindServiceLogoView::LottieTask::onError ==> viewerId:$viewerId, message:${throwable.message}", throwable)
        showFallbackLogo()
    }

    private fun showFallbackLogo() {
        // The recommend icon is re-anchored inside this first call, before the Lottie view is
        // hidden.
        setServiceLogoVisible(true)
        setLottieVisible(false)
    }

    private fun setServiceLogoVisible(isVisible: Boolean) {
        ivServiceLogo.setVisible(isVisible)
        // Visibility and anchoring change together, which keeps the recommend icon attached to the
        // logo being shown.
        updateRecommendLayout(isVisible)
    }

    private fun setLottieVisible(isVisible: Boolean) {
        lottieSeasonalServiceLogo.setVisible(isVisible)
    }

    private fun showLottieLogo(composition: LottieComposition) {
        setServiceLogoVisible(false)
        lottieSeasonalServiceLogo.apply {
            // The composition is set before playAnimation, which needs a composition to have
            // anything to play.
            this.setComposition(composition)
            setLottieVisible(true)
            playAnimation()
        }
    }

    private fun updateRecommendLayout(isServiceLogoVisible: Boolean) {
        // The existing params are mutated and then reassigned, because assigning layoutParams is
        // what requests a new layout pass.
        val constraintLayout = ivRecommend.layoutParams as ConstraintLayout.LayoutParams
        if (isServiceLogoVisible) {
            constraintLayout.apply {
                bottomToBottom = R.id.iv_service_logo
                topToTop = R.id.iv_service_logo
                startToEnd = R.id.iv_service_logo
                // Example: beside the static logo the gap is 10 dp, and beside the Lottie logo it
                // is 2 dp; each is converted to pixels for the current density.
                marginStart = 10.dpToPx()
            }
            ivRecommend.layoutParams = constraintLayout
        } else {
            constraintLayout.apply {
                bottomToBottom = R.id.lottie_seasonal_service_logo
                topToTop = R.id.lottie_seasonal_service_logo
                startToEnd = R.id.lottie_seasonal_service_logo
                marginStart = 2.dpToPx()
            }
            ivRecommend.layoutParams = constraintLayout
        }
    }
}
