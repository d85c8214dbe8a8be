/*
 * Shows dialogs built by LiveDialogs on a Robolectric FragmentActivity and checks their texts and
 * what each button does. A shown dialog is found as an InsertDialog fragment of the activity's
 * supportFragmentManager after the main looper is idled, so a show or dismiss becomes visible only
 * once queued transactions run. DialogHelper.isShowing is checked alongside the fragment to show
 * that the two agree.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resources.R

@RunWith(RobolectricTestRunner::class)
class InsertDialogTest {

    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // Set for each test before any dialog is built.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * Idles the main looper, then returns the first InsertDialog attached to the activity, or
     * null.
     */
    private fun shown(): InsertDialog? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<InsertDialog>().firstOrNull()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun errorDialogShowsItsTextsAndEachButtonCallsItsHandler() {
        var positive = 0
        var negative = 0
        // The handlers are passed negative first, then positive; each counter is bumped only by
        // its own button.
        LiveDialogs.showErrorDialog(activity.supportFragmentManager, ErrorInfo.NETWORK_ERROR, { negative++ }, { positive++ })

        val view = shown()!!.requireView()
        assertEquals(ErrorInfo.NETWORK_ERROR.liveType!!.title, view.text(R.id.titleView))
        assertEquals(ErrorInfo.NETWORK_ERROR.liveType!!.message, view.text(R.id.messageView))
        assertEquals(activity.getString(R.string.message_dialog_confirm), view.text(R.id.tv_positive_btn))

        // The error's confirm keeps the dialog; the close dismisses it.
        view.findViewById<View>(R.id.tv_positive_btn)!!.performClick()
        // The positive handler ran, but both the dialog and DialogHelper's shown state remain.
        assertEquals(1 to 0, positive to negative)
        assertTrue(shown() != null)
        assertTrue(DialogHelper.isShowing())
        // The negative button both calls its handler and dismisses the dialog.
        view.findViewById<View>(R.id.tv_negative_btn)!!.performClick()
        assertEquals(1 to 1, positive to negative)
        assertEquals(null, shown())
        assertFalse(DialogHelper.isShowing())
    }

    @Test
    fun notificationDialogReportsTheCheckedOptionsAsNightThenSmart() {
        var result: Pair<Boolean, Boolean>? = null
        // Built with notifications on and night notifications off, so option 0 starts checked and
        // option 1 unchecked; show attaches the dialog to the manager.
        LiveDialogs.buildNotificationDialog(
            activity, "channel", null, "1", isNotificationOn = true, isNightNotificationOn = false,
            onClickChannel = {}, onClickPositive = { night, smart -> result = night to smart },
        ).show(activity.supportFragmentManager)

        val view = shown()!!.requireView()
        val options = view.findViewById<LinearLayout>(R.id.ll_content)!!
        assertTrue((options.getChildAt(0) as CheckBox).isChecked)
        (options.getChildAt(1) as CheckBox).performClick()
        (options.getChildAt(0) as CheckBox).performClick()
        view.findViewById<View>(R.id.tv_positive_btn)!!.performClick()

        // After clicking 1 and then 0, option 1 is checked and option 0 is not; the handler
        // receives night then smart, so true to false ties option 1 to night and option 0 to
        // smart.
        assertEquals(true to false, result)
        assertEquals(null, shown())
    }

    @Test
    fun loungeDialogStacksItsButtonsAndAnItemDismissesAfterItsHandler() {
        var registered = 0
        // Three handlers follow the name; only the first, counted as registered, is exercised.
        LiveDialogs.showLoungeDialog(activity.supportFragmentManager, "lounge", { registered++ }, {}, {})

        val view = shown()!!.requireView()
        val stack = view.findViewById<LinearLayout>(R.id.ll_content)!!
        // The buttons are stacked as three rows of ll_content, and the first row carries the
        // register label.
        assertEquals(3, stack.childCount)
        assertEquals(activity.getString(R.string.lounge_dialog_register), stack.getChildAt(0).text(R.id.tv_positive_btn))
        // The click lands on backgroundSingleButton inside the first row; its handler runs and
        // then the dialog is gone.
        stack.getChildAt(0).findViewById<View>(R.id.backgroundSingleButton)!!.performClick()

        assertEquals(1, registered)
        assertFalse(shown() != null)
    }
}
