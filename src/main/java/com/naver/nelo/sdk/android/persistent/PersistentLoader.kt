/*
 * Holds one asynchronously loaded preferences handle for the app and hands out persistent value
 * objects by key. init must run before forKey, and each init call starts a new load and replaces
 * the handle.
 */
package com.naver.nelo.sdk.android.persistent

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import java.util.concurrent.Future

@SuppressLint("StaticFieldLeak")
object PersistentLoader {

    private lateinit var storedPreferences: Future<SharedPreferences>
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
        val preferencesFetcher = PreferencesFetcher()
        storedPreferences = preferencesFetcher.loadPreferences(context, PersistentConstants.DEFAULT_PREFS_NAME)
    }

    fun forKey(key: String?): PersistentValue<*>? {

        // Checks context rather than the lateinit field, since init sets both together.
        context ?: throw RuntimeException("you should call 'PersistentLoader.init()' first")

        if (TextUtils.isEmpty(key)) return null

        // Only the logs cache size key is known; any other key yields null, and each call builds a
        // new value object over the shared handle.
        return when (key) {
            PersistentConstants.LOGS_CACHE_SIZE_KEY -> LogsCacheSizePersistent(storedPreferences)
            else -> null
        }
    }

    interface PersistentConstants {
        companion object {
            const val DEFAULT_PREFS_NAME = "Nelo_prefs"
            const val LOGS_CACHE_SIZE_KEY = "logs_cache_size"
        }
    }
}
