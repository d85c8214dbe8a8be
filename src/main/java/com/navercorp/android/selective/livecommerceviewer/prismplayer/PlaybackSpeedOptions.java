/*
 * Holds the selectable speeds as one list, built once when the class loads, in the order 100, 150,
 * 200.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

import java.util.List;

import androidx.annotation.NonNull;

import kotlin.collections.CollectionsKt;

public final class PlaybackSpeedOptions {
    @NonNull
    private static final List<PlaybackSpeed> SPEEDS;

    static {
        List playbackSpeedOptions = CollectionsKt.listOf((Object[]) new PlaybackSpeed[]{PlaybackSpeed.SPEED_100, PlaybackSpeed.SPEED_150, PlaybackSpeed.SPEED_200});
        List playbackSpeedOptions2 = playbackSpeedOptions;
        SPEEDS = playbackSpeedOptions2;
    }

    /**
     * Every call returns the same list instance, so all callers share one list.
     */
    @NonNull
    public static final List<PlaybackSpeed> getSpeeds() {
        return SPEEDS;
    }
}
