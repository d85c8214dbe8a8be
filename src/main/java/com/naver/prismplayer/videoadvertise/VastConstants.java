package com.naver.prismplayer.videoadvertise;

import ka.l_2;

public final class VastConstants {
    /**
     * -1 marks an offset that is not known, so it can be told apart from ZERO_OFFSET, which is a
     * real position at the start.
     */
    public static final long UNKNOWN_OFFSET = -1;
    public static final long ZERO_OFFSET = 0;

    @l_2
    public static final String POSITION_EC = "ec";

    /**
     * Phase values stored under AdExtraKeys.SCHEDULE_PHASE_ROLL_KEY. Match them by exact,
     * case-sensitive string.
     */
    @l_2
    public static final String POSITION_PRE = "pre";
    @l_2
    public static final String POSITION_MID = "mid";
    @l_2
    public static final String POSITION_POST = "post";

    /**
     * Event names are matched as exact strings, so changing a value breaks any code that compares
     * against it.
     */
    @l_2
    public static final String EVENT_NON_LINEAR_OVERLAY = "nonLinearOverlay";
    @l_2
    public static final String EVENT_NON_LINEAR = "nonLinear";
    @l_2
    public static final String EVENT_IMPRESSION = "impression";
    @l_2
    public static final String EVENT_CLICK = "click";
    @l_2
    public static final String EVENT_START = "start";
    @l_2
    public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
    @l_2
    public static final String EVENT_MIDPOINT = "midpoint";
    @l_2
    public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
    @l_2
    public static final String EVENT_PROGRESS = "progress";
    @l_2
    public static final String EVENT_SKIP = "skip";
    @l_2
    public static final String EVENT_COMPLETE = "complete";
    @l_2
    public static final String EVENT_PAUSE = "pause";
    @l_2
    public static final String EVENT_RESUME = "resume";
    @l_2
    public static final String EVENT_CLOSE = "close";
    @l_2
    public static final String EVENT_CLOSE_LINEAR = "closeLinear";
    @l_2
    public static final String EVENT_CREATIVE_VIEW = "creativeView";
    @l_2
    public static final String EVENT_LOUDNESS_NORMALIZATION = "loudnessNormalization";

    @l_2
    public static final String VENDOR_GLAD = "GLAD";
}
