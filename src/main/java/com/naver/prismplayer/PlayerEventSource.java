/*
 * Exposes a Single that delivers one Media value, or an error, to each subscriber.
 */
package com.naver.prismplayer;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface PlayerEventSource {

    @NotNull
    Single<Media> getEvents();
}
