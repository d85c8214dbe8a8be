/*
 * Groups a session's player, renderer, display container and untyped ad data, and any of them may
 * be null.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.Nullable;

public interface AdSession {

    @Nullable
    AdPlayer getPlayer();

    @Nullable
    AdRenderer getRenderer();

    @Nullable
    AdDisplayContainer getDisplayContainer();

    @Nullable
    Object getAdData();
}
