package com.naver.prismplayer.ui.option

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.listener.ViewEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionDialogDelegateTest {
    @Test
    fun aPickedSpeedGoesToThePlayerAndIsReportedAsAViewEvent() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
            get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        }.setup().get()
        val fake = Fake().apply {
            values["state"] = PrismPlayerApi.PlayerState.PAUSED
            values["repeatMode"] = 100
            values["videoTrackGroups"] = emptyList<Any>()
            values["mediaTexts"] = emptyList<Any>()
        }
        val playerView = PrismPlayerView(activity).apply { bindPlayer(fake.of()) }
        val events = mutableListOf<Pair<Int, Any?>>()
        playerView.addEventListener(object : PlayerEventListener {
            override fun onViewEvent(event: ViewEvent) { events += event.type to event.payload }
        })
        val sheet = OptionDialogDelegate.create(playerView.uiContext)
        DialogHost.show(activity.supportFragmentManager, sheet)
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        val host = sheet.selection!!
        val root = host.requireView()
        // nothing to choose for quality or subtitles; an on-demand media offers speeds
        assertEquals(View.GONE, root.findViewById<View>(R.id.textTrackOption)!!.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.playbackSpeedOption)!!.visibility)

        root.findViewById<View>(R.id.playbackSpeedOption)!!.performClick()
        val list = root.findViewById<RecyclerView>(R.id.optionList)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Any?>(150), fake.calls.filter { it.first == "setRepeatMode" }.map { it.second[0] })
        assertEquals(listOf<Pair<Int, Any?>>(-4 to MenuItemType.PLAYBACK_SPEED, -12 to (MenuItemType.PLAYBACK_SPEED to 150)), events)
        assertFalse(host.isAdded)
    }
}
