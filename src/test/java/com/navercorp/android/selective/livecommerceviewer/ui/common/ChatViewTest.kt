/*
 * Checks ChatView's service-logo binding: with a null Lottie source it shows the static logo,
 * hides the animation, and pins the recommend icon beside the logo.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resource.R

@RunWith(RobolectricTestRunner::class)
class ChatViewTest {

    @Test
    fun withoutALottieSourceTheStaticLogoShowsAndTheRecommendIconSitsBesideIt() {
        val context = RuntimeEnvironment.getApplication()
        val lottie = LottieAnimationView(context)
        val logo = ImageView(context)
        val recommend = ImageView(context).apply {
            // ConstraintLayout params are needed because the binding writes constraints onto them.
            layoutParams = ConstraintLayout.LayoutParams(10, 10)
        }
        // Null means no Lottie source is given.
        ChatView("ChatViewTest", 1L, lottie, logo, recommend).bindServiceLogo(null)

        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(View.GONE, lottie.visibility)
        val params = recommend.layoutParams as ConstraintLayout.LayoutParams
        // The icon's start is tied to the logo's end, and its top and bottom to the logo's,
        // centring it vertically on the logo.
        assertEquals(R.id.iv_service_logo, params.startToEnd)
        assertEquals(R.id.iv_service_logo, params.topToTop)
        assertEquals(R.id.iv_service_logo, params.bottomToBottom)
    }
}
