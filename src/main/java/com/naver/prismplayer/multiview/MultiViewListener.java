/*
 * Receives text metadata for a frame, together with its timestamp.
 */
package com.naver.prismplayer.multiview;

import org.jetbrains.annotations.NotNull;

public interface MultiViewListener {

    void onFrameMetadata(long timestamp, @NotNull String text);
}
