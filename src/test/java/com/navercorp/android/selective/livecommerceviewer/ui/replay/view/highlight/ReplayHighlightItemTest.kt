/*
 * Binds one highlight row through the shared RecyclerItemAdapter and checks its texts, thumbnail
 * visibility, selection, click callback and the diff callback's rule for contents. The item wraps
 * a display info and a click lambda. The adapter creates and binds the holder, and the holder's
 * binding is cast to the row's generated binding class.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight

import android.view.View
import android.widget.FrameLayout
import app.live.replay.CalreDexReplayHighlightDisplayInfo
import app.live.replay.CalreDexReplayHighlightResult
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import databinding.ReplayHighlightItemBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReplayHighlightItemTest {

    /**
     * Only the id and the selection vary. The message has spaces at both ends so the row's
     * trimming can be seen, and the thumbnail is not an encoded one.
     */
    private fun info(id: Long, selected: Boolean = false) = CalreDexReplayHighlightDisplayInfo(
        CalreDexReplayHighlightResult(7L, true, id, "01:20", 80L, "  Sale starts  ", "p1", null, null, null),
        isSelected = selected,
        isEncodedThumbnail = false,
    )

    @Test
    fun aHighlightRowShowsItsIndexAndHandsItsInfoOnWhenTapped() {
        // Set before any row is created or bound.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val clicked = mutableListOf<CalreDexReplayHighlightDisplayInfo>()
        val item = ReplayHighlightItem(info(1L, selected = true)) { clicked += it }
        val adapter = RecyclerItemAdapter(ReplayHighlightItem.diffCallback).apply { submitList(listOf(item)) }

        // A bare FrameLayout is enough as the parent for inflating. The view type comes from the
        // item, so the adapter picks this row's layout.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), item.viewType)
        adapter.onBindViewHolder(holder, 0)
        val binding = holder.binding as ReplayHighlightItemBinding

        assertEquals("Sale starts", binding.tvMessage.text.toString())
        assertEquals("01:20", binding.tvIndexTime.text.toString())
        // With this info the thumbnail view is expected to be gone rather than shown empty.
        assertEquals(View.GONE, binding.ivThumbnail.visibility)
        assertNotNull(binding.root.background)
        assertTrue(binding.root.isSelected)

        binding.root.performClick()
        // The click hands on, exactly once, the same info object the item was built with.
        assertEquals(listOf(item.highlightInfo), clicked)

        // A row is redrawn when its selection changes, not for the same entry again.
        val callback = ReplayHighlightItem.diffCallback
        // Two items with equal info count as the same contents, even though their click lambdas
        // differ.
        assertTrue(callback.areContentsTheSame(item, ReplayHighlightItem(info(1L, selected = true)) {}))
        assertFalse(callback.areContentsTheSame(item, ReplayHighlightItem(info(1L)) {}))
    }
}
