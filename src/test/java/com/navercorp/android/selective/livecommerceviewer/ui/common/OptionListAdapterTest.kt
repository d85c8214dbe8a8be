/*
 * Checks OptionListAdapter inside a laid-out RecyclerView. The header title takes row 0 and the
 * options follow from row 1. The selected mark shows only on the selected option, and only option
 * clicks reach the callback.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R

@RunWith(RobolectricTestRunner::class)
class OptionListAdapterTest {

    @Test
    fun optionSheetShowsItsHeaderAboveTheItemsAndReportsTheClickedItem() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicked = mutableListOf<String>()
        val adapter = OptionListAdapter { clicked += it.title }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)
        // 720p is selected, and 480p carries a description.
        adapter.updateItems("Quality", listOf(CalreDexViewerOptionItem("720p", selected = true), CalreDexViewerOptionItem("480p", "data saver")))
        list.measure(0, 0)
        // Measuring and laying out is what creates the child rows that getChildAt reads.
        list.layout(0, 0, 1080, 1920)

        assertEquals("Quality", list.getChildAt(0).findViewById<TextView>(R.id.tv_option_header)!!.text.toString())
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.iv_option_selected)!!.visibility)
        // The unselected 480p row hides the mark but shows its description.
        assertEquals(View.GONE, list.getChildAt(2).findViewById<View>(R.id.iv_option_selected)!!.visibility)
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.tv_option_description)!!.visibility)

        // The header click is not reported, so only 480p arrives.
        list.getChildAt(0).performClick()
        list.getChildAt(2).performClick()
        assertEquals(listOf("480p"), clicked)
    }
}
