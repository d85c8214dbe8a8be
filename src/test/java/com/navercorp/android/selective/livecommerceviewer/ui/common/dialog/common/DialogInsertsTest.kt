package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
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
        val view = create(AmountInsert(title = "time", amount = 125_000L))

        assertEquals("2", view.findViewById<EditText>(R.id.minutesView)!!.text.toString())
        assertEquals("5", view.findViewById<EditText>(R.id.secondsView)!!.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.inputLayout)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.titleView)!!.visibility)
    }
}
