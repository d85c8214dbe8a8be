/*
 * Checks that HmacUtil signs a URL by adding a timestamp and a signature while keeping the URL's
 * own query. The signature must equal what HmacCrypto computes over the URL and that timestamp
 * with the key for the current phase. setUp gives the SDK an application context and sets the key
 * property before initialize reads it. tearDown clears the property so later tests see no key.
 */
package app.security.hmac

import android.net.Uri
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.BuildEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HmacUtilTest {

    private val url = "https://subtitle.example/v1/broadcast/7/subtitles.vtt?lang=ko"

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        System.setProperty("hmac.key.REAL", "secret")
        // Called after the property is set, since the test expects HmacUtil to take its key from
        // that property when initialized.
        HmacUtil.initialize()
    }

    @After
    fun tearDown() {
        System.clearProperty("hmac.key.REAL")
    }

    /**
     * Rebuilds the sig parameter separately: HmacCrypto signs the same URL with a MAC for the
     * given key at the given timestamp, and sig is read back from the result.
     */
    private fun expectedSignature(key: String, ts: Long) =
        Uri.parse(HmacCrypto.sign(HmacCrypto.createMac(key), url, ts)).getQueryParameter("sig")

    @Test
    fun theSignatureCoversTheUrlAndTheTimeWithTheFlavorsKey() {
        val signed = Uri.parse(HmacUtil.signUrl(url))
        val ts = signed.getQueryParameter("ts")!!.toLong()

        assertEquals("ko", signed.getQueryParameter("lang"))
        assertEquals(expectedSignature("secret", ts), signed.getQueryParameter("sig"))
        assertNotEquals(expectedSignature("other", ts), signed.getQueryParameter("sig"))
        // Changing only the key, or only the timestamp by one, must change the signature, so both
        // are bound into it.
        assertNotEquals(expectedSignature("secret", ts + 1), signed.getQueryParameter("sig"))
    }

    @Test
    fun aPhaseWithoutAKeyKeepsThePreviousKey() {
        // No hmac.key.DEV property is set, so the DEV phase finds no key and signing goes on with
        // the key loaded for REAL.
        HmacUtil.reinitialize(BuildEnvironment.DEV)

        val signed = Uri.parse(HmacUtil.signUrl(url))
        assertEquals(expectedSignature("secret", signed.getQueryParameter("ts")!!.toLong()), signed.getQueryParameter("sig"))
    }
}
