/*
 * Loads a named shared preferences file on a background thread and returns a Future that callers
 * block on with get until the file is read.
 */
package com.naver.nelo.sdk.android.persistent

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

internal class PreferencesFetcher {
    /**
     * Each fetcher owns its own single-thread executor, so loads it starts run one after another.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    fun loadPreferences(context: Context, preferencesName: String?): Future<SharedPreferences> {
        val loadPreferences = PreferencesCallable(context, preferencesName)

        // FutureTask is both the runnable handed to the executor and the Future returned.
        val preferencesFuture = FutureTask(loadPreferences)
        executor.execute(preferencesFuture)

        return preferencesFuture
    }

    private class PreferencesCallable(
        private val context: Context,
        private val preferencesName: String?
    ) : Callable<SharedPreferences> {
        override fun call(): SharedPreferences {
            return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        }
    }
}
