/*
 * Checks that a RecyclerView row reused for a new item drops the click handler of the item it
 * showed before. One view and holder are bound first to a live with a click callback and then to a
 * live without one, and a click after that must record nothing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.ContentsItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.LiveItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecyclerItemTest {

    @Test
    fun aRowRecycledForAnItemWithoutAClickKeepsNoClickOfTheItemBefore() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicked = mutableListOf<RecyclerItem<*>>()
        // Builds a LiveItem whose title and URL are derived from the id, with or without a click
        // callback.
        fun live(id: Long, onClick: ((RecyclerItem<*>) -> Unit)?) =
            LiveItem(ContentsItem(id, "Live $id", null, "https://view.example/lives/$id", 10L, null, null, null), onClick)
        val first = live(1001, onClick = { clicked += it })
        // The item's viewType is passed to inflate as the layout resource id.
        val view = LayoutInflater.from(activity).inflate(first.viewType, FrameLayout(activity), false)
        val holder = ItemViewHolder(first.createBinding(view, first.viewType))

        first.bind(holder, 0)
        live(1002, onClick = null).bind(holder, 0)
        view.performClick()
        assertEquals(emptyList<RecyclerItem<*>>(), clicked)
    }
}
