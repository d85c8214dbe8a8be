package com.naver.prismplayer.player;

/**
 * {@link PrismPlayerException} 에러 타입 분류
 */
@kotlin.Deprecated(message = "PrismPlayerException 에 정의된 상수 사용")
public enum ErrorCategory {
    /**
     * Each category carries a one-letter code returned by getCode; codes must stay unique.
     */
    LOAD('L'),
    /**
     * PrismPlayer 내부에서 발생된 오류
     */
    PLAYER('P'),
    /**
     * 광고 오류
     */
    AD('A'),
    /**
     * 개발용 에러분류
     */
    DEV('D'),
    /**
     * The code is 'V', not 'L', because 'L' is already taken by LOAD.
     */
    LIVE('V'),
    /**
     * 알수 없는 오류
     */
    UNKNOWN('U');

    private final char code;

    ErrorCategory(char code) {
        this.code = code;
    }

    public final char getCode() {
        return code;
    }
}
