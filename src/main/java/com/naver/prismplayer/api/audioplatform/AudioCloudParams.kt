package com.naver.prismplayer.api.audioplatform

import com.naver.prismplayer.offline.OfflineSettings

/**
 * 오프라인 저장을 위한 파라미터인지 여부.
 */
internal val AudioCloudParams.isDownloadParams: Boolean
    get() = this is OfflineSettings
