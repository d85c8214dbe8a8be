/*
 * Checks under Robolectric that the live page asks the viewer to agree before it opens an external
 * product page, and asks only once per live. A NanoHTTPD server on a free local port answers every
 * request with one fixed broadcast JSON. setUp hands that server to LocalViewerApi, and tearDown
 * destroys the built activity before stopping it. liveScreen opens the root activity from a live
 * link, drains the main looper, then walks three fragment managers down to the LiveViewerFragment.
 * The test drives that fragment's view model and reads the dialogs through ShadowDialog.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LiveViewerFragmentTest {

    /**
     * Port 0 lets the system pick a free port. Every path gets the same 200 answer, whose id 1001
     * matches the id in the live link that liveScreen opens.
     */
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response =
            newFixedLengthResponse(Response.Status.OK, "application/json", """{"id":1001,"title":"Sale"}""")
    }

    @Before
    fun setUp() {
        LocalViewerApi.start(server)
    }

    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @After
    fun tearDown() {
        // viewer stays null when a test never built the page, hence the safe call.
        viewer?.destroy()
        LocalViewerApi.stop(server)
    }

    /** The live page's screen, as a live link opens it. */
    private fun liveScreen(): LiveViewerFragment {
        val root = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("https://view.example/lives/1001")),
        ).setup().also { viewer = it }.get()
        // Activity setup posts fragment transactions to the main looper, and idling runs them so
        // that the fragment tree exists before the lookups below.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        // Each single() throws when a level holds zero fragments or more than one, so a change in
        // the nesting fails here rather than in a later assertion.
        return pager.childFragmentManager.fragments.single().childFragmentManager.fragments.single() as LiveViewerFragment
    }

    @Test
    fun anExternalProductPageOpensOnlyAfterTheViewerAgreesOncePerLive() {
        val screen = liveScreen()
        var opened = 0

        // The callback counts openings of the product page. It must stay at 0 until the dialog's
        // positive button is pressed, then reach exactly 1.
        screen.viewModel.requestExternalSolutionAgreement(
            ShoppingLiveViewerSolutionAgreementRequestInfo("https://shop.example/p/1", liveDtoId = 1001) { opened++ }
        )
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(0, opened)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, opened)

        // Consent already given for this live: nothing is asked.
        screen.viewModel.requestExternalSolutionAgreement(
            ShoppingLiveViewerSolutionAgreementRequestInfo("https://shop.example/p/2", liveDtoId = 1001, showDialogLiveDtoId = 1001) { opened++ }
        )
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is still the same instance as the first one, which shows that the
        // request carrying showDialogLiveDtoId 1001 for live 1001 raised no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
