/*
 * Caches one typed value in memory and mirrors it as a string under a fixed key in shared
 * preferences that load in the background. Writes update the cache first and then persist through
 * the serializer. Reads fall back to preferences only while the cache is empty. Both paths lock on
 * the shared future, so different value objects over the same preferences handle take turns.
 */
package com.naver.nelo.sdk.android.persistent

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

@SuppressLint("CommitPrefEdits")
abstract class PersistentValue<T>(
    private val storedPreferences: Future<SharedPreferences>,
    private val persistentKey: String,
    private val serializer: ValueSerializer<T>
) {

    /**
     * Null means not yet read or written; getValue fills it lazily.
     */
    private var value: T? = null

    fun setValue(value: T) {
        this.value = value

        // storedPreferences.get() blocks until the background load ends, so this lock is held
        // while waiting.
        synchronized(storedPreferences) {
            var sharedPreferences: SharedPreferences? = null
            try {
                sharedPreferences = storedPreferences.get()
            } catch (e: ExecutionException) {
                NeloLogger.log(ContextHolder.context, "${TAG}Cannot commit distinct ids from sharedPreferences.", e)
            } catch (e: InterruptedException) {
                NeloLogger.log(ContextHolder.context, "${TAG}Cannot commit distinct ids from sharedPreferences.", e)
            }

            sharedPreferences?.let { prefs ->
                val editor = prefs.edit()

                // Only reached when T admits null; the serializer's default is stored in place of
                // a null.
                if (this.value == null) {
                    this.value = serializer.create()
                }

                editor.putString(persistentKey, serializer.serialize(this.value!!))
                // apply writes to disk asynchronously; the in-memory cache was already updated
                // before the lock was taken.
                editor.apply()
            }
        }
    }

    /**
     * Get Value
     * If value is not cached yet, it is read from sharedPreferences.
     * When nothing is stored, the serializer's default value is returned.
     */
    fun getValue(): T {
        if (value == null) {
            synchronized(storedPreferences) {
                var serialized: String? = null
                try {
                    serialized = storedPreferences.get()?.getString(persistentKey, null)
                } catch (e: ExecutionException) {
                    NeloLogger.log(ContextHolder.context, "${TAG}Cannot read distinct ids from sharedPreferences.", e)
                } catch (e: InterruptedException) {
                    NeloLogger.log(ContextHolder.context, "${TAG}Cannot read distinct ids from sharedPreferences.", e)
                }

                // A missing entry returns the default without caching it, so every later call
                // reads preferences again until something is stored.
                if (serialized == null) {
                    return serializer.create()
                } else {
                    value = serializer.deserialize(serialized)
                }
            }
        }

        return value!!
    }

    interface ValueSerializer<T> {
        /**
         * @param value object value
         * @return the string of the object value
         */
        fun serialize(value: T): String

        /**
         * Mainly used when reading from sharedPreferences.
         *
         * @param value string of the object
         * @return object of the string
         */
        fun deserialize(value: String): T

        /**
         * create a default value
         */
        fun create(): T
    }

    companion object {
        private const val TAG = "PersistentIdentity"
    }
}
