/*
 * Lists playlist kinds: none, HLS master, HLS media and MPD, all now deprecated.
 */
package com.naver.prismplayer;

@kotlin.Deprecated(message = "since 2.12.x")
public enum PlaylistType {
    NONE,
    HLS_MASTER_PLAYLIST,
    HLS_MEDIA_PLAYLIST,
    MPD
}
