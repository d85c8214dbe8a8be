/*
 * Drives ViewerViewModel with parsed live info under Robolectric and records every broadcast state
 * it publishes.
 */
package app.live.viewer

import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewerViewModelTest {

    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/replays/7"))

    private fun liveInfo(json: String) = Gson().fromJson(json, LiveInfoResult::class.java)

    @Test
    fun theBroadcastStateIsBlindForABlindedReplayElseItsStatus() {
        val states = mutableListOf<BroadcastState?>()
        // observeForever needs no lifecycle owner, so each published state is appended as soon as
        // it is set.
        store.getBroadcastState().observeForever(Observer { states += it })

        store.setLiveInfo(liveInfo("""{"status":"END"}"""))
        // Same END status, but the blind flag takes precedence, so the second state is BLIND
        // rather than END.
        store.setLiveInfo(liveInfo("""{"status":"END","displayType":{"blind":true}}"""))

        // Exactly two entries also shows that the LiveData held no value before the first
        // setLiveInfo.
        assertEquals(listOf(BroadcastState.END, BroadcastState.BLIND), states)
    }
}
