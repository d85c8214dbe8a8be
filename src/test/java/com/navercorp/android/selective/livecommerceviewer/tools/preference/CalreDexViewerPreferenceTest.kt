/*
 * Checks the session-id and agreement-list parts of CalreDexViewerPreference, which keeps them as
 * JSON strings in PreferenceStore. A session id is reused while fresh, is replaced once older than
 * two hours, and an unreadable stored value reads back as null.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAgreementLocalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSlSessionIdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerPreferenceTest {
    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun theSessionIdIsKeptWhileFreshAndRenewedAfterTwoHours() {
        // The instance and the static accessor see the same stored id.
        val first = CalreDexViewerPreference.instance.getSlSessionIdInfo()!!
        assertEquals(first, CalreDexViewerPreference.getSlSessionIdInfo())

        // 121 minutes old, just past the two-hour limit.
        val old = CalreDexViewerSlSessionIdInfo("old", System.currentTimeMillis() - 121 * 60 * 1000L)
        PreferenceStore.putString("slSessionId", Gson().toJson(old))
        val renewed = CalreDexViewerPreference.getSlSessionIdInfo()!!
        assertNotEquals("old", renewed.value)

        // Malformed JSON under slSessionId reads back as null rather than as a new id.
        PreferenceStore.putString("slSessionId", "{not json")
        assertNull(CalreDexViewerPreference.getSlSessionIdInfo())
    }

    @Test
    fun selectingByTypeAcceptsOnlyThoseTypesAndStampsTheWriteTime() {
        assertNull(CalreDexViewerPreference.productListData)
        // Each AgreementResult carries its accepted flag first and its type string third; both
        // items start unaccepted, with writeTime 0.
        CalreDexViewerPreference.saveProductListData(
            CalreDexViewerAgreementLocalInfo(
                listOf(AgreementResult(false, null, "PRIVACY"), AgreementResult(false, null, "MARKETING")), 0L
            )
        )

        // Only items whose type is listed are marked accepted, and the save stamps a new
        // writeTime.
        CalreDexViewerPreference.selectProductsByTypes(arrayOf("PRIVACY"))

        val saved = CalreDexViewerPreference.productListData!!
        assertEquals(listOf(true, false), saved.items!!.map { it.accepted })
        assertNotEquals(0L, saved.writeTime)
    }
}
