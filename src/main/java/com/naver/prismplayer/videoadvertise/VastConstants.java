/*
 * Holds shared constants for VAST ad handling: sentinel time offsets, ad break position codes,
 * tracking event names and a vendor tag.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;

public final class VastConstants {
    /**
     * Negative sentinel for an offset that is not known, kept apart from ZERO_OFFSET, which marks
     * a real position at the very start.
     */
    public static final long UNKNOWN_OFFSET = -1;
    public static final long ZERO_OFFSET = 0;

    @NotNull
    public static final String POSITION_EC = "ec";

    /**
     * Break positions before, during and after the content; the comment on
     * AdExtraKeys.SCHEDULE_PHASE_ROLL_KEY says its value is one of the strings in this class.
     */
    @NotNull
    public static final String POSITION_PRE = "pre";
    @NotNull
    public static final String POSITION_MID = "mid";
    @NotNull
    public static final String POSITION_POST = "post";

    @NotNull
    public static final String EVENT_NON_LINEAR_OVERLAY = "nonLinearOverlay";
    @NotNull
    public static final String EVENT_NON_LINEAR = "nonLinear";
    /**
     * These strings mirror VAST tracking event names such as start, firstQuartile, midpoint,
     * complete and creativeView, so keep their exact spelling and letter case.
     */
    @NotNull
    public static final String EVENT_IMPRESSION = "impression";
    @NotNull
    public static final String EVENT_CLICK = "click";
    @NotNull
    public static final String EVENT_START = "start";
    @NotNull
    public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
    @NotNull
    public static final String EVENT_MIDPOINT = "midpoint";
    @NotNull
    public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
    @NotNull
    public static final String EVENT_PROGRESS = "progress";
    @NotNull
    public static final String EVENT_SKIP = "skip";
    @NotNull
    public static final String EVENT_COMPLETE = "complete";
    @NotNull
    public static final String EVENT_PAUSE = "pause";
    @NotNull
    public static final String EVENT_RESUME = "resume";
    @NotNull
    public static final String EVENT_CLOSE = "close";
    @NotNull
    public static final String EVENT_CLOSE_LINEAR = "closeLinear";
    @NotNull
    public static final String EVENT_CREATIVE_VIEW = "creativeView";
    @NotNull
    public static final String EVENT_LOUDNESS_NORMALIZATION = "loudnessNormalization";

    @NotNull
    public static final String VENDOR_GLAD = "GLAD";
}
