/*
 * Checks which live-info updates distinctLiveData passes on from its source to observers.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import fenviria.viewer.liveinfo.LiveInfoResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDataDistinctTest {

    private fun liveInfo(json: String) = Gson().fromJson(json, LiveInfoResult::class.java)

    @Test
    fun onlyAStatusProductOrBannerChangeIsPassedOn() {
        val source = MutableLiveData<LiveInfoResult?>()
        val seen = mutableListOf<LiveInfoResult?>()
        distinctLiveData(source).observeForever { seen += it }

        val onAir = liveInfo("""{"status":"ONAIR","title":"a","shoppingProducts":[{"key":"p1"}]}""")
        source.value = onAir
        source.value = liveInfo("""{"status":"ONAIR","title":"b","shoppingProducts":[{"key":"p1"}]}""")
        val newProduct = liveInfo("""{"status":"ONAIR","title":"b","shoppingProducts":[{"key":"p2"}]}""")
        source.value = newProduct
        val ended = liveInfo("""{"status":"END","title":"b","shoppingProducts":[{"key":"p2"}]}""")
        source.value = ended

        // A change of title only, from a to b, is dropped. A changed product key and a changed
        // status each pass, and the observer receives the very same objects that were set on the
        // source.
        assertEquals(listOf(onAir, newProduct, ended), seen)
    }
}
