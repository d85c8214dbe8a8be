/*
 * Adds to a PlayerEventSource a nullable Snapshot that is stored through setRenderView and read
 * back through getRenderView.
 */
package com.naver.prismplayer;

import com.naver.prismplayer.player.Snapshot;

import org.jetbrains.annotations.Nullable;

public interface RenderViewHost extends PlayerEventSource {

    void setRenderView(@Nullable Snapshot snapshot);

    @Nullable
    Snapshot getRenderView();
}
