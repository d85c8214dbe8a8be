/*
 * Decides whether a device model is excluded from device meta lookups. A model is excluded below
 * API level 28 when its name starts with SM, or whenever Dolby Vision DVA is unsupported.
 */
package com.naver.prismplayer.metadata.device

import android.os.Build
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.supports

interface BlacklistDeviceMetaProvider : DeviceMetaProvider {
    fun isBlacklisted(modelName: String): Boolean {
        // SM 으로 시작하는 모델은 안드로이드 9(P) 미만에서 제외
        val unsupportedDvDualModel = modelName.startsWith("SM") &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        // DVA 를 지원하지 않는 디바이스 체크
        return unsupportedDvDualModel || !isDvaSupported()
    }

    companion object {
        const val EXTRA_DVA_META_KEY = "extra_dva_meta_key"

        /**
         * Computed on first use and kept for the life of the process, so later changes to disabled
         * HDR types or supported features are not seen.
         */
        private val dvaSupportedLazy = lazy {
            !HdrType.isDisabled(HdrType.DOLBY_VISION) &&
                    EventListener.DOLBY_DVA.supports(EventListener.supportedFeatures())
        }

        fun isDvaSupported(): Boolean = dvaSupportedLazy.value
    }
}
