/*
 * Drives CalreDexViewerLoungeViewModelHelper against a LoungeViewModel proxy that logs every call
 * as its method name and first argument and answers a few getters. Enabling the lounge fetches it
 * using the view model's timestamp and publishes the result on loungeInfoLive. A home click then
 * hands a ChannelOpenRequest for the home id to handleEvent. A join click with a null joinId does
 * nothing, and a home click while DialogHelper lists a shown dialog sends a message instead of
 * opening anything.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge

import android.os.Looper
import androidx.lifecycle.ViewModel
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LoungeHelperTest {
    @Test
    fun anEnabledLoungeIsFetchedAndItsHomeOpensUnlessADialogIsShowing() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val calls = mutableListOf<Pair<String, Any?>>()
        val owner = object : ViewModel() {}
        // Every call is logged before it is answered, so assertions can count by method name;
        // unlisted methods, including handleEvent and showMessage, return null.
        val viewModel = Proxy.newProxyInstance(
            LoungeViewModel::class.java.classLoader, arrayOf(LoungeViewModel::class.java)
        ) { _, m, args ->
            calls += m.name to args?.firstOrNull()
            when (m.name) {
                "requestLounge" -> Lounge("t", homeId = "https://lounge.p.example/home", joinId = null)
                "getViewLifecycle" -> owner
                "getReadyLive", "getHiddenLive", "getLoadingLive" -> androidx.lifecycle.MutableLiveData(true)
                "getTimestamp" -> 7L
                "getLoungeName", "getTitle" -> "lounge"
                else -> null
            }
        } as LoungeViewModel
        val helper = CalreDexViewerLoungeViewModelHelper(viewModel)

        helper.onLoungeInfoChanged(object : LoungeInfo { override fun isLoungeEnabled() = true })
        // Idled so that any work the helper queued on the main looper has run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // requestLounge was called exactly once, with 7, the value getTimestamp returns.
        assertEquals(7L, calls.single { it.first == "requestLounge" }.second)
        assertEquals("https://lounge.p.example/home", helper.loungeInfoLive.value?.homeId)

        helper.onHomeClicked()
        assertEquals(ChannelOpenRequest("https://lounge.p.example/home"), calls.single { it.first == "handleEvent" }.second)

        // no join address: nothing happens
        helper.onJoinClicked()
        assertEquals(1, calls.count { it.first == "handleEvent" })

        // Any object in DialogHelper.shownDialogs counts as a shown dialog; the finally removes it
        // even if the click throws, leaving the global list as it was found.
        val dialog = Any()
        DialogHelper.shownDialogs += dialog
        try {
            helper.onHomeClicked()
        } finally {
            DialogHelper.shownDialogs -= dialog
        }
        assertEquals(1, calls.count { it.first == "handleEvent" })
        // The blocked click leaves the handleEvent count at 1, and showMessage received the
        // close-window text exactly once.
        assertEquals("Close the open window and try again.", calls.single { it.first == "showMessage" }.second)
    }
}
