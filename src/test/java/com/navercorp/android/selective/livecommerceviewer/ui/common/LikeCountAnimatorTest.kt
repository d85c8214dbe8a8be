/*
 * Checks LikeCountAnimator on a TextView attached to a real activity. Once the like animation
 * starts, showLikeCount shows the formatted count, and the view is hidden again when the animation
 * has run out.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LikeCountAnimatorTest {

    @Test
    fun likeCountShowsItsNumberAndHidesWhenTheAnimationEnds() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val text = TextView(activity).apply { visibility = View.GONE }
        // The text is attached to a window so its animations actually run under the main looper.
        activity.setContentView(FrameLayout(activity).apply { addView(text) })
        val animator = LikeCountAnimator(text)

        animator.startLikeAnimation()
        animator.showLikeCount(7)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(activity.getString(resource.R.string.selective_like_count_text, 7), text.text.toString())

        // Advancing the paused main looper by 2 s lets the animation finish and hide the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, text.visibility)
    }
}
