package com.naver.prismplayer.offline;

import com.google.android.exoplayer2.offline.Download;

import org.jetbrains.annotations.Nullable;

public final class DownloadStatesKt {

    /**
     * Extension method to check if download is in completion state
     *
     * @return Returns true if download is in completion state, or false otherwise.
     */
    public static final boolean isCompletedState(@Nullable Download feature) {
        if (feature == null) {
            return false;
        } else {
            // State 3 is Download.STATE_COMPLETED in ExoPlayer.
            return feature.state == 3;
        }
    }

    /**
     * Extension method to check if download is in removing state
     *
     * @return Returns true if download is in removing state, or false otherwise.
     */
    public static final boolean isRemovingState(@Nullable Download feature) {
        if (feature == null) {
            return false;
        } else {
            // State 5 is Download.STATE_REMOVING in ExoPlayer.
            return feature.state == 5;
        }
    }
}
