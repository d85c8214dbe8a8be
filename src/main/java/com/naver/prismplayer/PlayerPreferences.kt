/*
 * Wraps the app's private "prismplayer" SharedPreferences file with string access by key and one
 * integer setting.
 */
package com.naver.prismplayer

import android.content.Context

/**
 * Text settings that the player keeps between starts, such as the last remote options.
 */
class PlayerPreferences(context: Context) {
    /**
     * Reads default to null for strings and to 0 for preloadCacheVersion when the key was never
     * written.
     */
    private val preferences = context.getSharedPreferences("prismplayer", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        // apply writes in the background; a null value removes the key.
        preferences.edit().putString(key, value).apply()
    }

    /** The layout version of the preload cache folder (see PreloadCacheCleaner). */
    var preloadCacheVersion: Int
        get() = preferences.getInt("preloadCacheVersion", 0)
        set(value) = preferences.edit().putInt("preloadCacheVersion", value).apply()
}
