/*
 * Lists three fixed playback speeds, each pairing an integer speed value with the string resource
 * id of its label; both values are set by the constructor and only read afterwards.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

import androidx.annotation.StringRes;

import resources.ChatStrings;

public enum PlaybackSpeed {
    /**
     * Declaration order is ascending, 100 then 150 then 200, in steps of 50.
     */
    SPEED_100(100, ChatStrings.StringResIds.SPEED_100_LABEL),
    SPEED_150(150, ChatStrings.StringResIds.SPEED_150_LABEL),
    SPEED_200(200, ChatStrings.StringResIds.SPEED_200_LABEL);

    private final int speed;
    private final int labelResId;

    PlaybackSpeed(int speed, @StringRes int labelResId) {
        this.speed = speed;
        this.labelResId = labelResId;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getLabelResId() {
        return this.labelResId;
    }
}
