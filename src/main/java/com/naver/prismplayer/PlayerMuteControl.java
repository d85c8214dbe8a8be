/*
 * Adds a readable and writable mute flag to a PlayerEventSource.
 */
package com.naver.prismplayer;

public interface PlayerMuteControl extends PlayerEventSource {

    boolean isMuted();
    void setMuted(boolean muted);
}
