package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;

/**
 * Keys into AdEvent.getExtras(). Every value in that map is a String, so numbers and flags must be
 * encoded as text.
 */
public final class AdExtraKeys {

    /**
     * 광고 로그 url String
     */
    @NotNull
    public static final String LOG_URL_KEY = "adLogUrl";

    /**
     * 광고 클릭 url String
     */
    @NotNull
    public static final String CLICK_URL_KEY = "adClickUrl";

    /**
     * 현 광고 스케줄 phase 위치. 값은 #VastConstants 객체 안에 String 값 참조
     */
    @NotNull
    public static final String SCHEDULE_PHASE_ROLL_KEY = "adSchedulePhaseRoll";

    /**
     * 광고 진행 시간 정보
     */
    @NotNull
    public static final String PROGRESS_TIME_OFFSET_KEY = "adProgressTimeOffset";

    /**
     * NonLinearAd 유형
     */
    @NotNull
    public static final String NON_LINEAR_TYPE_KEY = "adNonLinearType";

    /**
     * 광고 UI 표시 유/무
     */
    @NotNull
    public static final String UI_SHOW_KEY = "adUiShow";
}
