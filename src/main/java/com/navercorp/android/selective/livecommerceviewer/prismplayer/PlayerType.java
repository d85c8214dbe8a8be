/*
 * Names two player roles; with only two constants, exactly one of the two checks is true for any
 * value.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

public enum PlayerType {
    DEFAULT_PLAYER,
    STANDBY_PLAYER;

    public final boolean isDefaultPlayer() {
        return this == DEFAULT_PLAYER;
    }

    public final boolean isStandbyPlayer() {
        return this == STANDBY_PLAYER;
    }
}
