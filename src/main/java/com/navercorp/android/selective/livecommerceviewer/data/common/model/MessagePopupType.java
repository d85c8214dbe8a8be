/*
 * Gson reads the JSON strings "toast" and "alert" into these constants.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import com.google.gson.annotations.SerializedName;

public enum MessagePopupType {
    @SerializedName("toast")
    TOAST,
    @SerializedName("alert")
    ALERT;
}
