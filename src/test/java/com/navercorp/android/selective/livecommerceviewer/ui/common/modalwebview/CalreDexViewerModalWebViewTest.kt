/*
 * Checks how CalreDexViewerModalWebView handles pop-up windows and page callbacks, using
 * Robolectric shadows to reach the WebChromeClient and WebViewClient it installs on its WebViews.
 * A non-dialog window forwards every URL to the host's openNewWindow and reports login pages first
 * through onNidLoginDetected. A dialog window loads URLs in itself, inside a shown Dialog that is
 * dismissed when the window closes. Page start and finish events reach a WebViewCallback only if
 * it is set before the event.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerModalWebViewTest {

    /**
     * Built per test instance; the modal below is attached to it and given the recording host.
     */
    private val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    /**
     * Host callbacks append here in order; the other host members ignore their arguments.
     */
    private val events = mutableListOf<String>()
    private val host = object : ModalWebViewHost {
        override fun setCurrentWebView(webView: WebView?) = Unit
        override fun isLoading(isLoading: Boolean) = Unit
        override fun isBackButtonEnable(isEnable: Boolean) = Unit
        override fun setProgress(progress: Int) = Unit
        override fun setTitle(title: String?) = Unit
        override fun setTitleType(titleType: com.navercorp.android.selective.livecommerceviewer.tools.webplugin.ShoppingLiveViewerWebModalTitleType) = Unit
        override fun close() = Unit
        override fun onNidLoginDetected() {
            events += "login"
        }

        override fun openNewWindow(url: String) {
            events += "open $url"
        }
    }
    private val modal = CalreDexViewerModalWebView(activity).apply { setModalParentFragment(host) }
    /**
     * The modal's WebView already exists once the modal is built, so it can be read during
     * construction.
     */
    private val page = modal.currentWebView!!

    /**
     * Imitates the platform's window creation: onCreateWindow must accept the request and put the
     * new WebView into the WebViewTransport carried as the message's obj, and that WebView is
     * returned.
     */
    private fun createWindow(isDialog: Boolean): WebView {
        val transport = page.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(page).webChromeClient!!.onCreateWindow(page, isDialog, true, message))
        return transport.webView!!
    }

    @Test
    fun aNewWindowHandsItsAddressToTheHostAndFlagsLoginPages() {
        val window = createWindow(isDialog = false)
        val client = shadowOf(window).webViewClient!!

        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(window, "https://nid.example/nidlogin.login?url=x"))
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(window, "https://shop.example/item")

        // A login URL records login before its open entry; the ordinary URL is opened with no
        // login event.
        assertEquals(
            listOf("login", "open https://nid.example/nidlogin.login?url=x", "open https://shop.example/item"),
            events
        )
    }

    @Test
    fun aDialogWindowLoadsInPlaceAndClosingItDismissesTheDialog() {
        val window = createWindow(isDialog = true)
        // The dialog window is wrapped in a Dialog, found as the latest one Robolectric recorded.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        @Suppress("DEPRECATION")
        assertTrue(shadowOf(window).webViewClient!!.shouldOverrideUrlLoading(window, "https://shop.example/popup"))
        // Here the URL is loaded into the window itself, and the host hears nothing.
        assertEquals("https://shop.example/popup", shadowOf(window).lastLoadedUrl)
        assertTrue(events.isEmpty())

        // Closing the window must dismiss the dialog that wraps it.
        shadowOf(window).webChromeClient!!.onCloseWindow(window)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pageStateReachesTheCallbackOnceOneIsSet() {
        val states = mutableListOf<String>()
        val client = shadowOf(page).webViewClient!!
        // The page starts before any callback is set, so no loading true is recorded.
        client.onPageStarted(page, "https://shop.example", null)
        modal.setWebViewCallback(object : WebViewCallback {
            override fun onLoadingChanged(isLoading: Boolean) {
                states += "loading $isLoading"
            }

            override fun onPageFinished(view: WebView?, url: String) {
                states += "finished $url"
            }
        })
        client.onPageFinished(page, "https://shop.example")

        // Only the finish reaches the callback, as loading false followed by finished with the
        // URL.
        assertEquals(listOf("loading false", "finished https://shop.example"), states)
    }
}
