package com.garnotra.ec.live

import android.app.Activity
import android.content.res.Configuration
import app.live.ExtraCount
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * 샵라이브 호스트 Activity와 기본 설정 보관
 */
internal class CalreDexHost(val activity: Activity) {

    private var count = 0

    private var enabled = true

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    init {
        // 기본 로케일 설정
        val locale = Locale.getDefault()
        // Setting the default to the value just read leaves the process default unchanged, and
        // this Configuration is never applied anywhere.
        Locale.setDefault(locale)
        val conf = Configuration()
        conf.setLocale(locale)
    }

    /**
     * Held in the companion object, so one value is shared by every host instance.
     */
    companion object {
        /**
         * 샵라이브 환경 설정
         * 기본값: Live24
         */
        var environment = ExtraCount.Live24
    }
}
