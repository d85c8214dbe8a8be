package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** The answer of `v1/notifications/subscribe`: callers only tell a reply from none. */
class AlarmSettingResult
