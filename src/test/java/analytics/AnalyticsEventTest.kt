/*
 * Checks how analytics events split into category, action and label, and in which broadcast state
 * a click area sends its event.
 */
package analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AnalyticsEventTest {

    @Test
    fun theNameSplitsIntoCategoryScreenAndLabel() {
        // This is not a plain underscore split: LIVE_LIVE_REPLAY_OPTION_CART becomes live,
        // live_replay and option_cart. ALARM gets common as its middle part and alarm again as its
        // label.
        assertEquals(listOf("live", "live_replay", "option_cart"), AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_CART.parts())
        assertEquals(listOf("live", "live", "pip_close"), AnalyticsEvent.LIVE_LIVE_PIP_CLOSE.parts())
        assertEquals(listOf("live", "short_clip", "pip_move"), AnalyticsEvent.LIVE_SHORT_CLIP_PIP_MOVE.parts())
        assertEquals(listOf("alarm", "common", "alarm"), AnalyticsEvent.ALARM.parts())
    }

    @Test
    fun aClickAreaSendsItsEventOnlyOnAir() {
        assertEquals(AnalyticsEvent.LIVE_LIVE_CART, ClickArea.LIVE_CART.onAirEvent())
        // Standby and ended states send nothing for this area.
        assertNull(ClickArea.LIVE_CART.standbyEvent())
        assertNull(ClickArea.LIVE_CART.endEvent())
    }

    private fun AnalyticsEvent.parts() = listOf(category(), action(), label())
}
