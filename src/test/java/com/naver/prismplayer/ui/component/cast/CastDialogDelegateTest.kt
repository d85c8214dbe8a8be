/*
 * Tests the cast device sheet end to end. CastManager is started with a LivingRoomProvider, the
 * sheet from CastDialogDelegate.create is shown through DialogHost in a real activity, and a click
 * on its first row selects the device. CastManager is shared across tests, so the finally block
 * always stops it and removes the provider through reflection on its private providers field.
 */
package com.naver.prismplayer.ui.component.cast

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.LivingRoomProvider
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CastDialogDelegateTest {
    @Test
    fun pickingADeviceInTheSheetSelectsItAndCloses() {
        // The theme is set before setup because Material components need a MaterialComponents
        // theme when their views inflate.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
            get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        }.setup().get()
        val provider = LivingRoomProvider()
        CastManager.addProviders(provider)
        CastManager.start()
        var dismissed = 0
        try {
            val sheet = CastDialogDelegate.create(UiContext(), { dismissed++ })
            com.naver.prismplayer.ui.option.DialogHost.show(activity.supportFragmentManager, sheet)
            // Committing the transaction now and idling the looper makes the sheet's view exist
            // before it is read.
            activity.supportFragmentManager.executePendingTransactions()
            shadowOf(Looper.getMainLooper()).idle()
            // requireView throws if the host's view has not been created.
            val host = sheet.selection!!
            val list = host.requireView().findViewById<RecyclerView>(R.id.optionListView)!!
            // Measuring and laying out the list at 1000 by 1000 makes it bind rows, so position 0
            // has a view holder.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            val row = list.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("Living room", row.findViewById<TextView>(R.id.optionText)!!.text.toString())

            row.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The one device the provider offers becomes the selected device.
            assertSame(CastManager.devices!!.single(), CastManager.selectedDevice)
            // The host is removed and the dismiss callback runs exactly once.
            assertFalse(host.isAdded)
            assertEquals(1, dismissed)
        } finally {
            CastManager.stop()
            (CastManager::class.java.getDeclaredField("providers").apply { isAccessible = true }
                .get(CastManager) as MutableCollection<*>).remove(provider)
        }
    }
}
