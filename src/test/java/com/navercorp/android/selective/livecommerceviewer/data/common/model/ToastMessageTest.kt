/*
 * Checks which text a ToastMessage resolves to. It uses its own message when one is given,
 * otherwise the text tied to its type through the application context, and null for the message
 * built by create().
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToastMessageTest {

    @Test
    fun aMessageShowsItsOwnTextElseTheTextOfItsTypeAndADismissShowsNone() {
        // Set before any text is read, because type-based texts are resolved through this context.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()

        assertEquals("Done", ToastMessage(message = "Done").text)
        assertEquals("Check your network connection.", ToastMessage.networkError().text)
        assertEquals("Alerts are off.", ToastMessage.DialogMessageFactory.ofAlarmOff("k").text)
        assertNull(ToastMessage.create().text)
    }
}
