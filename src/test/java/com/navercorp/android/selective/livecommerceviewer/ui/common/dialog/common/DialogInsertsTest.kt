/*
 * Inflates each DialogInsert into a bare FrameLayout and inspects the resulting views by id. The
 * create helper also checks that createView attaches exactly one child to the container it is
 * given. TextInsert hides the views whose texts are null, and AmountInsert splits milliseconds
 * into minutes and seconds fields. CheckboxOptionsContent reports its checked keys and its changes
 * by index.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.R

@RunWith(RobolectricTestRunner::class)
class DialogInsertsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(context)

    /**
     * createView must return a non-null view and add it to the container; the returned view is
     * what the tests search.
     */
    private fun create(insert: DialogInsert): View {
        val container = FrameLayout(context)
        val view = insert.createView(inflater, container)!!
        assertEquals(1, container.childCount)
        return view
    }

    @Test
    fun textInsertShowsOnlyTheTextsItWasGiven() {
        val view = create(TextInsert(title = null, message = "body"))

        assertEquals(View.GONE, view.findViewById<TextView>(R.id.titleView)!!.visibility)
        val message = view.findViewById<TextView>(R.id.messageView)!!
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("body", message.text.toString())
    }

    @Test
    fun amountInsertSplitsMillisIntoMinutesAndSecondsAndHidesTheInputRow() {
        // 125 000 ms is 125 s: 2 whole minutes and 5 remaining seconds.
        val view = create(AmountInsert(title = "time", amount = 125_000L))

        assertEquals("2", view.findViewById<EditText>(R.id.minutesView)!!.text.toString())
        assertEquals("5", view.findViewById<EditText>(R.id.secondsView)!!.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.inputLayout)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.titleView)!!.visibility)
    }

    @Test
    fun checkboxOptionsStartAsGivenAndReportTheirChangesByIndex() {
        val changes = mutableListOf<Pair<Boolean, Int>>()
        val options = CheckboxOptionsContent(listOf("smart" to true, "night" to false))
        // Before createView no option counts as checked, even though smart starts true; the
        // initial states only take effect once the view is built.
        assertEquals(emptyList<DialogItem>(), options.getCheckedOptions())
        options.setOnOptionChecked { isChecked, index -> changes += isChecked to index }
        val row = create(options).findViewById<LinearLayout>(R.id.ll_content)!!

        assertEquals(listOf("smart"), options.getCheckedOptions().map { it.key })
        (row.getChildAt(1) as CheckBox).performClick()
        (row.getChildAt(0) as CheckBox).performClick()

        // Clicking index 1 checks night and clicking index 0 unchecks smart, leaving only night;
        // the listener saw each change as isChecked paired with its index, in click order.
        assertEquals(listOf("night"), options.getCheckedOptions().map { it.key })
        assertEquals(listOf(true to 1, false to 0), changes)
    }
}
