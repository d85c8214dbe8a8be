/*
 * Tests ViewerViewModel as the holder of live info and product extras that hands each update to
 * receivers added with addChildState. The init block keeps the extras and broadcast-state LiveData
 * observed for the whole test. It also records every callback in heard, so a test can check both
 * what is held and what was passed on, in order. Payloads are parsed by Gson from short JSON,
 * leaving unnamed fields at their defaults.
 */
package fenviria.viewer

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType

@RunWith(RobolectricTestRunner::class)
class ViewerViewModelTest {

    /**
     * JUnit 4 creates a new test object per test method, so each test starts with a fresh view
     * model and an empty heard list.
     */
    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/lives/7"))
    private val heard = mutableListOf<String>()

    init {
        store.getExtraResultData().observeForever { }
        store.getBroadcastStateData().observeForever { }
        store.addChildState(object : ViewerEventReceiver {
            override fun onLiveInfoChanged(info: LiveInfoResult, isFirstLiveInfo: Boolean) {
                heard += "live ${info.status} first=$isFirstLiveInfo"
            }

            override fun onProductInfoUpdated(info: CalreDexExtraResult, requestParams: LiveRequestParams, force: Boolean, eventTime: Long?) {
                heard += "extras polling=${info.polling} event=${info.eventSupplied}"
            }
        })
    }

    private fun <T> json(text: String, type: Class<T>) = Gson().fromJson(text, type)

    @Test
    fun extrasAreMergedIntoTheHeldOnesAndTheMergeIsHandedOn() {
        // The second answer says polling false, but its params ask only for eventSupplied. The
        // merge therefore keeps the held polling true and takes event true. Receivers get the
        // merged value each time, not the raw answer.
        store.updateProduct(json("""{"polling":true,"eventSupplied":false}""", CalreDexExtraResult::class.java), LiveRequestParams(), false, null)
        store.updateProduct(json("""{"polling":false,"eventSupplied":true}""", CalreDexExtraResult::class.java), LiveRequestParams(RequestParamsType.POLLING, eventSupplied = true), false, null)

        assertEquals(true, store.getExtraResultData().value!!.polling)
        assertEquals(listOf("extras polling=true event=false", "extras polling=true event=true"), heard)
    }

    @Test
    fun aBlindedLiveShowsBlindAndAnAnswerWithoutStatusKeepsTheHeldOne() {
        // The second answer has no status and a blind display type. The shown state becomes BLIND,
        // the held live info keeps ONAIR, and ONAIR becomes the previous status. Only the first
        // call is reported with first=true.
        store.setLiveInfo(json("""{"status":"ONAIR"}""", LiveInfoResult::class.java))
        store.setLiveInfo(json("""{"displayType":{"blind":true}}""", LiveInfoResult::class.java))

        assertEquals(BroadcastState.BLIND, store.getBroadcastStateData().value)
        assertEquals(BroadcastState.ONAIR, store.getPreviousStatus())
        assertEquals(BroadcastState.ONAIR, store.getLiveInfoData().value!!.status)
        assertEquals(listOf("live ONAIR first=true", "live ONAIR first=false"), heard)
    }
}
