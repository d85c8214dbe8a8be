/*
 * Maps each log kind to a fixed integer code: 1 for normal logs and 2 for crashes.
 */
package com.naver.nelo.sdk.android.log;

public enum LogType {
    NORMAL(1),
    CRASH(2);

    private final int code;

    LogType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
