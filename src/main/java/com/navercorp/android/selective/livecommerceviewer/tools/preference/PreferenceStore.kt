/*
 * Wraps the app's default SharedPreferences as one shared store with typed getters and setters.
 * Each write uses its own editor and commit(), and returns whether that commit succeeded.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager

object PreferenceStore {
    /**
     * Read when the object is first used, so ShoppingLiveViewerSdkManager.applicationContext must
     * be set before any call.
     */
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(ShoppingLiveViewerSdkManager.applicationContext)

    fun getBoolean(key: String, defValue: Boolean = false) = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int) = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)

    /**
     * Falls back to defValue both when the key is absent and when the platform returns null.
     */
    fun getString(key: String, defValue: String = ""): String = prefs.getString(key, defValue) ?: defValue

    fun getStringSet(key: String): MutableSet<String> =
        prefs.getStringSet(key, HashSet()) ?: mutableSetOf()

    fun removeByPrefix(prefix: String): Boolean = with(prefs.edit()) {
        // Keys are collected from a snapshot of all entries, then removed through one editor and a
        // single commit, so the whole removal succeeds or fails together.
        val keysToRemove = prefs.all.filterKeys { it.startsWith(prefix) }.keys
        for (key in keysToRemove) remove(key)
        return commit()
    }

    fun removeByRegex(regex: Regex): Boolean = with(prefs.edit()) {
        // containsMatchIn matches anywhere in the key, not only at its start.
        val keysToRemove = prefs.all.filterKeys { regex.containsMatchIn(it) }.keys
        for (key in keysToRemove) remove(key)
        return commit()
    }

    /**
     * The commit result is dropped, unlike in the put methods.
     */
    fun remove2(key: String) {
        prefs.edit().remove(key).commit()
    }

    fun putBoolean(key: String, value: Boolean): Boolean =
        prefs.edit().putBoolean(key, value).commit()

    fun putInt(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun putLong(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun putString(key: String, value: String): Boolean = prefs.edit().putString(key, value).commit()

    fun putStringSet(key: String, values: Set<String>): Boolean =
        prefs.edit().putStringSet(key, values).commit()
}
