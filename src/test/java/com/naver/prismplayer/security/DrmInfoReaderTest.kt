/*
 * Tests getDrmInfo, which reads Widevine MediaDrm properties into a report, or returns null when
 * the scheme is unsupported. Robolectric replaces MediaDrm with ShadowWidevineDrm. Its companion
 * holds the support flag and property map shared by every instance, so each test sets them first.
 * A name missing from the map makes the shadow throw, and the report shows that property as
 * "<unknown>".
 */
package com.naver.prismplayer.security

import android.media.MediaDrm
import android.util.Base64
import com.google.android.exoplayer2.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

/** The device's Widevine system, as a test stand-in: it answers the properties in [props]. */
@Implements(MediaDrm::class)
class ShadowWidevineDrm {
    companion object {
        /**
         * Shared across tests, so each test assigns it before calling getDrmInfo.
         */
        var supported = true
        val props = mutableMapOf<String, String>()

        @JvmStatic
        @Implementation
        fun isCryptoSchemeSupported(uuid: UUID): Boolean = supported && uuid == C.WIDEVINE_UUID
    }

    @Implementation
    fun __constructor__(uuid: UUID) {
    }

    @Implementation
    fun openSession(): ByteArray = byteArrayOf(7)

    @Implementation
    fun closeSession(sessionId: ByteArray) {
    }

    /**
     * A name not in props throws IllegalArgumentException; this is how a property is made
     * unreadable.
     */
    @Implementation
    fun getPropertyString(name: String): String = props[name] ?: throw IllegalArgumentException(name)

    @Implementation
    fun getPropertyByteArray(name: String): ByteArray =
        props[name]?.toByteArray() ?: throw IllegalArgumentException(name)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWidevineDrm::class])
class DrmInfoReaderTest {

    @Test
    fun theReportReadsWidevinePropertiesAndMarksTheUnreadableOnes() {
        ShadowWidevineDrm.supported = true
        ShadowWidevineDrm.props.clear()
        ShadowWidevineDrm.props += mapOf(
            "vendor" to "Google", "securityLevel" to "L3", "maxNumberOfSessions" to "16",
            "deviceUniqueId" to "device-1"
        )

        val info = getDrmInfo()!!

        assertEquals("Google", info.vendor)
        // The security level string "L3" is expected to become the number 3.
        assertEquals(3, info.securityLevel)
        assertEquals(16, info.maxNumberOfSessions)
        assertEquals(0, info.numberOfOpenSessions)
        // hdcpLevel is not in props, so reading it throws and the report holds "<unknown>".
        assertEquals("<unknown>", info.hdcpLevel)
        // The unique id is read as bytes and reported Base64-encoded with NO_WRAP, so it has no
        // line breaks.
        assertEquals(Base64.encodeToString("device-1".toByteArray(), Base64.NO_WRAP), info.deviceUniqueId)
    }

    @Test
    fun aDeviceWithoutWidevineHasNoReport() {
        ShadowWidevineDrm.supported = false

        assertNull(getDrmInfo())
    }
}
