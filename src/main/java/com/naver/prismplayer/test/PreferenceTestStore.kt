/*
 * Each first-level key is one preference holding a JSON object string, whose fields are the
 * second-level keys. Every access parses or rewrites that string under the object's lock.
 */
package com.naver.prismplayer.test

import android.content.Context
import org.json.JSONObject

/** A [TestStore] kept in the app's shared preferences, so test groups outlive the process. */
class PreferenceTestStore(context: Context) : TestStore {
    private val preferences = context.getSharedPreferences("prism_test_store", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> get(key0: String, key1: String): T? = synchronized(this) {
        // A missing group reads as an empty object, and opt gives null for a missing field. The
        // cast is unchecked.
        JSONObject(preferences.getString(key0, "{}")!!).opt(key1) as T?
    }

    override fun put(key0: String, key1: String, value: Any?) = synchronized(this) {
        // Read-modify-write under the lock, so concurrent puts to one group keep each other's
        // fields. apply writes to disk in the background.
        val group = JSONObject(preferences.getString(key0, "{}")!!)
        group.put(key1, value)
        preferences.edit().putString(key0, group.toString()).apply()
    }

    override fun clear() = synchronized(this) {
        preferences.edit().clear().apply()
    }

    override fun snapshot(): Map<String, Map<String, Any>> = synchronized(this) {
        preferences.all.mapValues { (_, value) ->
            val group = JSONObject(value as String)
            group.keys().asSequence().associateWith { group.get(it) }
        }
    }
}
