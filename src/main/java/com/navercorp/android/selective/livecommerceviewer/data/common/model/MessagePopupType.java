package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import u3.c_2;

/**
 * The wire values are lowercase strings, and the constant names do not matter for serialization.
 */
public enum MessagePopupType {
    @c_2("toast")
    TOAST,
    @c_2("alert")
    ALERT;
}
