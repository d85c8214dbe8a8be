/*
 * Puts ChatAdapter into a RecyclerView inside a bare FragmentActivity and checks three things:
 * rows fade in with staggered start offsets while fading is on, a row added after fading is turned
 * off gets no animation, and a tap on a row reaches the adapter's click callback. submitList diffs
 * asynchronously, so the test idles the main looper and lays the list out by hand before it reads
 * any child views.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatAdapterTest {

    @Test
    fun rowsFadeInOneAfterAnotherOnlyWhileFadingIsOnAndATapReachesTheList() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var clicks = 0
        val adapter = ChatAdapter { clicks++ }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)

        adapter.setFadeIn(true)
        adapter.submitList(listOf(SystemChatItem("first"), SystemChatItem("second")))
        shadowOf(Looper.getMainLooper()).idle()
        // An exact 400 by 800 measure and layout binds the rows now, so their animations can be
        // read straight away.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)

        // The offsets step by 50 ms per row: the first row starts at 50 and the second at 100.
        assertEquals(listOf(50L, 100L), (0 until list.childCount).map { list.getChildAt(it).animation.startOffset })

        adapter.setFadeIn(false)
        Thread.sleep(2)
        adapter.submitList(adapter.currentList + SystemChatItem("third"))
        // Polls up to 100 times, sleeping 10 ms and idling the looper each time, until the diff
        // has delivered the third row. It stops early once itemCount reaches 3.
        repeat(100) { if (adapter.itemCount < 3) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        list.layout(0, 0, 400, 800)
        assertNull(list.getChildAt(2).animation)

        list.getChildAt(0).performClick()
        assertEquals(1, clicks)
    }
}
