/*
 * Signs URLs with an HMAC whose key is looked up from the application context, a build name and a
 * fixed package name. The shared mac is built when the object is first used. It can be rebuilt by
 * initialize, or by reinitialize for another build environment, and signUrl uses whatever mac the
 * last successful setup left.
 */
package app.security.hmac

import com.navercorp.android.hmac.Hmac
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.BuildEnvironment
import com.navercorp.android.selective.livecommerceviewer.tools.BuildFlavorManager
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import logging.DebugLogger

object HmacUtil {
    private const val TAG = "HmacUtil"
    private const val PACKAGE_NAME = "com.navercorp.android.selective.livecommerceviewer"

    /**
     * Stays null until a setup succeeds; while it is null, signUrl returns the URL unchanged.
     */
    private var mac: Mac? = null

    init {
        setUpMac()
    }

    /**
     * Only the algorithm and key exceptions are caught and logged; when one is thrown the
     * assignment is skipped and any earlier mac is kept.
     */
    private fun setUpMac() {
        try {
            mac =
                HmacCrypto.createMac(
                    Hmac.getKey(
                        ShoppingLiveViewerSdkManager.applicationContext,
                        BuildFlavorManager.flavorName,
                        PACKAGE_NAME
                    )
                )
        } catch (e: NoSuchAlgorithmException) {
            logError(e)
        } catch (e: InvalidKeyException) {
            logError(e)
        }
    }

    private fun logError(e: Exception) {
        DebugLogger.e(TAG, e.message)
    }

    @Throws(Exception::class)
    fun signUrl(url: String): String {
        return if (mac != null) {
            HmacCrypto.sign(mac!!, url)
        } else {
            url
        }
    }

    /**
     * Keys the mac by the given phase's server group instead of the flavor name, with the same
     * failure handling as setUpMac.
     */
    fun reinitialize(phase: BuildEnvironment) {
        try {
            mac =
                HmacCrypto.createMac(
                    Hmac.getKey(
                        ShoppingLiveViewerSdkManager.applicationContext,
                        phase.getServerGroup(),
                        PACKAGE_NAME
                    )
                )
        } catch (e: NoSuchAlgorithmException) {
            logError(e)
        } catch (e: InvalidKeyException) {
            logError(e)
        }
    }

    @JvmStatic
    fun initialize() {
        setUpMac()
    }
}
