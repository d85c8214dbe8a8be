/*
 * Gson reads the JSON value "shortclipReplyAlarm" into the single constant, and
 * isShortclipReplyAlarm tests for it.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import com.google.gson.annotations.SerializedName;

public enum ShortclipAlarmType {
    @SerializedName("shortclipReplyAlarm")
    SHORTCLIP_REPLY_ALARM;

    public final boolean isShortclipReplyAlarm() {
        return this == SHORTCLIP_REPLY_ALARM;
    }
}
