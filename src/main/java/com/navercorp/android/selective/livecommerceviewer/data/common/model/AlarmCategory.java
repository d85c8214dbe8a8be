/*
 * Maps each alarm category to an int code. The codes repeat, with three constants on 0 and two on
 * 1, so a code cannot be turned back into a single constant.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import androidx.annotation.IntRange;

public enum AlarmCategory {
    REBATE_KING(1),
    REBATE_ONLY_LIVE(1),
    ALARM(0),
    LANDSCAPE(0),
    RELATED_LIVE(0),
    RECOMMEND(-1);
    private final int code;

    AlarmCategory(@IntRange(from = -1, to = 10) int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
