/*
 * Shows the solution agreement dialog in an AppCompat activity under Robolectric. It checks that
 * the dialog's WebView loads the requested address with a user agent ending in " SELECTIVE". It
 * then checks that the confirm button runs the request's callback exactly once and removes the
 * dialog.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.solution

import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R

@RunWith(RobolectricTestRunner::class)
class SolutionDialogTest {
    @Test
    fun confirmingTheAgreementPageClosesItAndRunsTheAction() {
        // The theme is set on the built activity before setup(), because AppCompat views need a
        // Theme.AppCompat theme when they inflate.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
            get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        }.setup().get()
        ShoppingLiveViewerSdkManager.applicationContext = activity.application
        var accepted = 0
        val fm = activity.supportFragmentManager
        // The callback counts acceptances in accepted, so the test can check that one confirm runs
        // it once.
        SolutionDialogFragment.show(fm, ShoppingLiveViewerSolutionAgreementRequestInfo("https://policy.p.example/agree") { accepted++ })
        // Runs the pending show transaction now, so the dialog and its view exist for
        // findFragmentByTag.
        fm.executePendingTransactions()
        val dialog = fm.findFragmentByTag("SolutionDialogFragment") as SolutionDialogFragment
        val page = dialog.requireView().requireViewById<WebView>(R.id.webView)
        assertEquals("https://policy.p.example/agree", shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.userAgentString.endsWith(" SELECTIVE"))

        dialog.requireView().requireViewById<android.view.View>(R.id.btnConfirm).performClick()
        // Drains the main looper so the dismissal and the callback posted by the click have run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, accepted)
        assertFalse(dialog.isAdded)
    }
}
