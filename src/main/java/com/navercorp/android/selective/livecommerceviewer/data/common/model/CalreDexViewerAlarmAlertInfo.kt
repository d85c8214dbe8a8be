/*
 * Builds the content of a channel alarm dialog or its completion notice. The secondary
 * constructors copy the channel's name and link from a live, a short clip or coupon settings.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.CalreDexViewerCouponConfigResult
import shortclip.ShortClipResult

/**
 * What the channel alarm dialog (or its completion toast) shows: the channel's name and link, taken
 * from the live, the short clip or the coupon settings that led to it.
 */
data class CalreDexViewerAlarmAlertInfo(
    val alarmType: AlarmType,
    val title: String? = null,
    val message: String? = null,
    val channelUrl: String? = null,
    val isNotificationEnabled: Boolean = false,
    val isNightNotificationEnabled: Boolean = false,
    val snackBarInfo: ToastMessage? = null,
) {
    /**
     * In all three secondary constructors, the message, both notification flags and the toast stay
     * at their defaults.
     */
    constructor(alarmType: AlarmType, liveInfo: LiveInfoResult) :
        this(alarmType, title = liveInfo.nickname, channelUrl = liveInfo.broadcasterEndUrl)

    constructor(alarmType: AlarmType, shortClipResult: ShortClipResult) :
        this(alarmType, title = shortClipResult.channelName, channelUrl = shortClipResult.channelLinkUrl)

    /**
     * A null coupon config leaves both the title and the channel URL null.
     */
    constructor(alarmType: AlarmType, couponConfig: CalreDexViewerCouponConfigResult?) :
        this(alarmType, title = couponConfig?.nickname, channelUrl = couponConfig?.broadcasterEndUrl)

    /** The toast a completed alarm change shows. */
    val toastMessage: ToastMessage?
        get() = snackBarInfo
}
