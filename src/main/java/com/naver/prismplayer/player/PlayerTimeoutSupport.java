package com.naver.prismplayer.player;

import kotlin.ranges.LongRange;

public final class PlayerTimeoutSupport {

    /**
     * Wraps the given {@link PlayerControls} in a {@link TimeShiftPlayer} using the given range.
     */
    private static PlayerControls withTimeout(PlayerControls player, LongRange timeout) {
        return new TimeShiftPlayer(player, timeout);
    }

    // Uses the range 120000..120000 when bit 0 of the mask is set.
    static PlayerControls withTimeout$default(PlayerControls player, LongRange timeout, int mask, Object marker) {
        // When bit 0 is set the timeout defaults to a fixed 120000 to 120000 range, meaning
        // exactly 120000.
        return withTimeout(player, (mask & 1) != 0 ? new LongRange(120000L, 120000L) : timeout);
    }
}
