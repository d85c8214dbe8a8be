/*
 * Turns one MediaSource into another asynchronously, delivering the result through a Single.
 */
package com.naver.prismplayer;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface SourceResolver {

    @NotNull
    Single<MediaSource> resolve(@NotNull final MediaSource source);
}
