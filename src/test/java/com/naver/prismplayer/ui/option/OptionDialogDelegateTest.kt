/*
 * Checks the playback option sheet end to end. A real player gets an on-demand HLS media, a
 * PrismPlayerView binds it, and the sheet is shown over an AppCompat activity through DialogHost.
 * The test swaps the sheet's list contents and lays the RecyclerView out by hand. It then picks a
 * speed row and verifies the player's speed, the view events the listener saw, and that the sheet
 * closed.
 */
package com.naver.prismplayer.ui.option

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import android.net.Uri
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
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
        // The Material theme is set before setup so the activity is already created with it;
        // Material components inflated later require a MaterialComponents theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
            get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        }.setup().get()
        // Registers a DefaultEngineFactory in the fake config before the player is created on the
        // next line.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(MediaStream(Uri.parse("http://127.0.0.1/clip.m3u8")))))))
        // Drains main-looper work queued by setMedia before the view binds the player.
        shadowOf(Looper.getMainLooper()).idle()
        val playerView = PrismPlayerView(activity).apply { bindPlayer(player) }
        val events = mutableListOf<Pair<Int, Any?>>()
        playerView.addEventListener(object : PlayerEventListener {
            override fun onViewEvent(event: ViewEvent) { events += event.type to event.payload }
        })
        val sheet = OptionDialogDelegate.create(playerView.uiContext)
        // The transaction is committed, forced through and its posted work drained, so selection
        // and its view exist when read below.
        DialogHost.show(activity.supportFragmentManager, sheet)
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        // selection is the fragment actually shown; it is checked again at the end to confirm the
        // pick dismissed it.
        val host = sheet.selection!!
        val root = host.requireView()
        // nothing to choose for quality or subtitles; an on-demand media offers speeds
        assertEquals(View.GONE, root.findViewById<View>(R.id.textTrackOption)!!.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.playbackSpeedOption)!!.visibility)

        // A list of another size takes the place of the one laid out: each shows all its rows.
        val list = root.findViewById<RecyclerView>(R.id.optionList)!!
        sheet.showOptions(listOf(OptionItem(OptionDisplayName("Low"), false), OptionItem(OptionDisplayName("High"), true))) { _, _, _ -> }
        // A zero spec is UNSPECIFIED, and the 1000 by 2000 layout gives room for every row to
        // become a child; without this pass childCount would still reflect the previous layout.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount)
        // Choosing the speed option replaces the two-row list with a four-row one, so the list is
        // measured and laid out again.
        root.findViewById<View>(R.id.playbackSpeedOption)!!.performClick()
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(4, list.childCount)
        // Per the assertions below, row 2 is the 150 percent entry, which becomes a playback speed
        // of 1.5f.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The sheet's speed in percent is the player's playback speed.
        assertEquals(1.5f, player.playbackSpeed)
        // Two events in order: one carrying only the menu type, then one pairing the type with the
        // picked percent.
        assertEquals(listOf<Pair<Int, Any?>>(-4 to MenuItemType.PLAYBACK_SPEED, -12 to (MenuItemType.PLAYBACK_SPEED to 150)), events)
        assertFalse(host.isAdded)
        player.release()
    }
}
