/*
 * The kinds of channel alarm dialog and completion notice. Only the plain on and off kinds are
 * produced by from().
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 채널 알림 다이얼로그와 완료 안내의 종류입니다.
 */
enum class AlarmType {
    ALARM_ON,
    ALARM_ON_FROM_COUPON_MODAL,
    ALARM_ON_COMPLETE,
    ALARM_OFF,
    ALARM_OFF_COMPLETE,
    NOTIFICATIONS_SUBSCRIBE_ON,
    NOTIFICATIONS_SUBSCRIBE_ON_COMPLETE;

    companion object {
        /**
         * 켜려는 요청이면 ALARM_ON, 끄려는 요청이면 ALARM_OFF 입니다.
         */
        fun from(isOn: Boolean): AlarmType = if (isOn) ALARM_ON else ALARM_OFF
    }
}
