/*
 * Decodes web bridge JSON with Gson into WebDataResult. It checks the has-helpers, the mapping of
 * lowercase wire names onto MessagePopupType, and isFromSuccessful, which is true for
 * shortclipReplyAlarm and false for an unknown from value.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WebDataResultTest {

    @Test
    fun webBridgeJsonBecomesMessageAndNavigation() {
        val json = """
            {"message":{"type":"alert","from":"shortclipReplyAlarm","value":"saved"},
             "navigate":{"link":"https://shop.example/go"}}
        """
        val result = Gson().fromJson(json, WebDataResult::class.java)

        assertTrue(result.hasMessage())
        assertTrue(result.hasNavigate())
        assertFalse(result.hasAgreement())
        assertEquals(MessagePopupType.ALERT, result.message?.type)
        assertEquals("saved", result.message?.value)
        assertTrue(result.message!!.isFromSuccessful())
        assertEquals("https://shop.example/go", result.navigate?.link)
    }

    @Test
    fun unknownWireValuesAreNotTakenForKnownOnes() {
        val json = """{"message":{"type":"banner","from":"other","value":"x"}}"""
        val message = Gson().fromJson(json, WebDataResult::class.java).message!!

        // Gson leaves an enum field null when the wire value matches no constant, instead of
        // failing the whole parse.
        assertNull(message.type)
        assertFalse(message.isFromSuccessful())
        // The lowercase wire name maps to the uppercase constant, so the mapping goes through
        // serialized names rather than constant names.
        assertEquals(
            MessagePopupType.TOAST,
            Gson().fromJson("\"toast\"", MessagePopupType::class.java)
        )
    }
}
