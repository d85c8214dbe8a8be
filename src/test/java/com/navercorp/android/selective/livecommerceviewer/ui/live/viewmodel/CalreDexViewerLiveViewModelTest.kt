package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.naver.prismplayer.player.PlayerError
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerLiveViewModelTest {

    private fun viewModel(url: String) = CalreDexViewerLiveViewModel(
        SavedStateHandle(mapOf("liveViewerRequestInfo" to CalreDexViewerRequestInfo(url)))
    )

    @Test
    fun pageRequestGivesBroadcastAndBackToShortClip() {
        val fromClip = viewModel("https://viewer.example/lives/1234?fromShortClip=true")
        assertEquals(1234L, fromClip.getBroadcastNo())
        assertEquals(true, fromClip.getBackShortClipVisibleLive().value)

        assertEquals(false, viewModel("https://viewer.example/lives/7").getBackShortClipVisibleLive().value)
    }

    @Test
    fun userActionsHideWithControlsAndInLandscape() {
        val model = viewModel("https://viewer.example/lives/1")
        val visible = model.isUserActionVisible()
        visible.observeForever { }
        assertEquals(true, visible.value)

        model.toggleControls()
        assertEquals(false, visible.value)
        model.toggleGnb()
        assertEquals(true, visible.value)
    }

    @Test
    fun closeDisablesControlsAndLetsThePageClose() {
        val model = viewModel("https://viewer.example/lives/1")
        assertEquals(false, model.isAppClosable.value)

        model.onCloseRequested()
        assertEquals(true, model.isAppClosable.value)
        assertEquals(true, model.getControlsDisabledLive().value)
    }

    @Test
    fun playerErrorMarksPlaybackFailed() {
        val model = viewModel("https://viewer.example/lives/1")
        onError_Tags(model).onError(PlayerError("decoder failed"))

        assertEquals(true, model.isPlaybackError.value)
        assertEquals(true, model.getControlsDisabledLive().value)
    }
}
