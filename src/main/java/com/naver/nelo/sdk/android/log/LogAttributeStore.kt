/*
 * LogDefaults walks KEYS and calls getAttribute for each key while building each log. Every value
 * is read at that moment, so a change of default locale shows up in the next log.
 */
package com.naver.nelo.sdk.android.log

import android.os.Build
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.buffer.EventBufferStore
import com.naver.nelo.sdk.android.utils.AppInfoUtils
import java.util.Locale

/**
 * Device and SDK attributes every log carries unless a logger overrides or removes them.
 */
internal object LogAttributeStore {
    val KEYS = listOf(
        LogKeys.PLATFORM, LogKeys.DEVICE_MODEL, LogKeys.LOCALE, LogKeys.COUNTRY_CODE,
        LogKeys.PROCESS_NAME, LogKeys.NELO_INSTALL_ID
    )

    /**
     * Any key outside KEYS gives null.
     */
    fun getAttribute(key: String): String? = when (key) {
        LogKeys.PLATFORM -> "Android " + Build.VERSION.RELEASE
        LogKeys.DEVICE_MODEL -> Build.MODEL
        LogKeys.LOCALE -> Locale.getDefault().toString()
        LogKeys.COUNTRY_CODE -> Locale.getDefault().country
        LogKeys.PROCESS_NAME -> AppInfoUtils.getProcessName(AppLogger.context)
        LogKeys.NELO_INSTALL_ID -> EventBufferStore.getInstallId()
        else -> null
    }
}
