/*
 * Enumerates the three frame layouts of a spherical video.
 */
package com.naver.prismplayer;

/**
 * How a spherical video's frame holds its views: one view, or two side by side or stacked.
 */
public enum StereoMode {
    STEREO_MONO,
    STEREO_LEFT_RIGHT,
    STEREO_TOP_BOTTOM
}
