/*
 * Checks OverlayPipBackInfoHolder, a global slot for one OverlayPipBackInfo. isCurrentInfoId
 * matches the live id taken from the held request URL and is false for null. isPlayerFlagSet
 * follows the held player type, and clear empties the slot.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlayerType
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OverlayPipBackInfoHolderTest {

    /**
     * Fills the constructor with the application, default configs, and null or false for every
     * other field, so only the URL and the player type vary.
     */
    private fun backInfo(url: String, playerType: PlayerType): OverlayPipBackInfo {
        val app = RuntimeEnvironment.getApplication()
        return OverlayPipBackInfo(
            null, app, CalreDexViewerRequestInfo(url), app, CalreDexSolutionConfigs(), CalreDexSolutionUiConfigs(),
            null, false, false, null, false, playerType, false, false, false, false,
        )
    }

    /**
     * The holder is global, so clearing it after each test keeps a held info from leaking into the
     * next test.
     */
    @After
    fun tearDown() = OverlayPipBackInfoHolder.clear()

    @Test
    fun theHeldInfoIsFoundByItsLiveIdUntilCleared() {
        OverlayPipBackInfoHolder.setInfo(backInfo("https://view.example/lives/1001", PlayerType.STANDBY_PLAYER))

        assertTrue(OverlayPipBackInfoHolder.isCurrentInfoId(1001L))
        assertFalse(OverlayPipBackInfoHolder.isCurrentInfoId(1002L))
        assertFalse(OverlayPipBackInfoHolder.isCurrentInfoId(null))
        // STANDBY_PLAYER sets the flag, and DEFAULT_PLAYER, below, does not.
        assertTrue(OverlayPipBackInfoHolder.isPlayerFlagSet())

        // setInfo replaces the held info: the new id matches, and the flag follows the new player
        // type.
        OverlayPipBackInfoHolder.setInfo(backInfo("https://view.example/lives/1002", PlayerType.DEFAULT_PLAYER))
        assertTrue(OverlayPipBackInfoHolder.isCurrentInfoId(1002L))
        assertFalse(OverlayPipBackInfoHolder.isPlayerFlagSet())

        OverlayPipBackInfoHolder.clear()
        assertFalse(OverlayPipBackInfoHolder.isCurrentInfoId(1002L))
    }
}
