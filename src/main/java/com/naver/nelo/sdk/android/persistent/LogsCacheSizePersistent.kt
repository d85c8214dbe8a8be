/*
 * Binds the key logs_cache_size to a Long value stored as its decimal text, with -1 returned by
 * create when nothing is stored.
 */
package com.naver.nelo.sdk.android.persistent

import android.content.SharedPreferences
import java.util.concurrent.Future

internal class LogsCacheSizePersistent(loadStoredPreferences: Future<SharedPreferences>) :
    PersistentValue<Long>(
        loadStoredPreferences,
        "logs_cache_size",
        object : PersistentValue.ValueSerializer<Long> {
            override fun serialize(value: Long): String = value.toString()

            override fun deserialize(value: String): Long = value.toLong()

            override fun create(): Long = -1
        }
    )
