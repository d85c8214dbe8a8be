/*
 * Checks that CalreDexViewerLiveMoreViewModel reflects the store it is built on: whether the
 * player is active follows the store's player state, and whether the sheet is visible follows the
 * broadcast state derived from each live info the store receives.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.google.gson.Gson
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fenviria.viewer.ViewerViewModel
import fenviria.viewer.liveinfo.LiveInfoResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerLiveMoreViewModelTest {

    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/lives/7"))
    private val viewModel = CalreDexViewerLiveMoreViewModel(store)

    @Test
    fun itFollowsThePlayerStateOfTheStore() {
        store.setPlayerState(PrismPlayerApi.PlayerState.PLAYING)
        // PLAYING counts as active and IDLE does not.
        assertEquals(true, viewModel.isPlayerStateActive)

        store.setPlayerState(PrismPlayerApi.PlayerState.IDLE)
        assertEquals(false, viewModel.isPlayerStateActive)
    }

    @Test
    fun theSheetFollowsTheBroadcastStateAsTheStoreHandsOnTheLiveInfo() {
        val shown = mutableListOf<Boolean>()
        store.getBroadcastStateData().observeForever { } // as the page's views do
        viewModel.sheetVisible.observeForever { shown += it }

        store.setLiveInfo(Gson().fromJson("""{"status":"ONAIR"}""", LiveInfoResult::class.java))
        store.setLiveInfo(Gson().fromJson("""{"displayType":{"blind":true}}""", LiveInfoResult::class.java))

        // Each setLiveInfo gives exactly one emission: ONAIR makes the sheet visible, and live
        // info with only a blind display type hides it again.
        assertEquals(listOf(true, false), shown)
    }
}
