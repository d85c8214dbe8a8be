/*
 * Inflates one short clip item of the recommend popup by its viewType and binds it through an
 * ItemViewHolder, as a RecyclerView would. It then checks the item's title, its viewer count text
 * and that a click on the item view hands the item itself to onClick.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import calredex.recommend.CalreDexViewerRecommendPopupShortClipResult
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.R

@RunWith(RobolectricTestRunner::class)
class RecommendPopupShortClipItemTest {

    @Test
    fun shortClipItemShowsItsTitleAndViewersAndReportsItsClick() {
        // Set on the SDK manager before inflating, for code that reads its application context.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicked = mutableListOf<RecyclerItem<*>>()
        val item = CalreDexViewerRecommendPopupShortClipItem(
            CalreDexViewerRecommendPopupShortClipResult(3003L, null, "https://view.example/shortclips/3003", 0L, null, "Spring picks", "for you"),
            onClick = { clicked += it },
        )
        // attachToRoot is false, so the FrameLayout only supplies layout params.
        val view = LayoutInflater.from(activity).inflate(item.viewType, FrameLayout(activity), false)
        val holder = ItemViewHolder(item.createBinding(view, item.viewType))
        item.bind(holder, 0)

        assertEquals("Spring picks", view.findViewById<TextView>(R.id.text_view)!!.text.toString())
        assertEquals(activity.getString(R.string.contents_zero_viewer), view.findViewById<TextView>(R.id.tv_viewer_count)!!.text.toString())
        view.performClick()
        // The click reports the item object itself, exactly once.
        assertEquals(listOf<RecyclerItem<*>>(item), clicked)
    }
}
