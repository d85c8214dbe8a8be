package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 알림 서버(PATCH /api/noti/config/services/live)에 보내는 라이브 알림 설정 요청 본문입니다.
 *
 * @property notificationEnabled 라이브 알림을 받을지 여부입니다. 요청은 알림을 켤 때만 보냅니다.
 */
data class NotificationSettingRequest(
    val notificationEnabled: Boolean = true
)
