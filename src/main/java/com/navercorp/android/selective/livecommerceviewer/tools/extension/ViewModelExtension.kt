/*
 * Runs suspend API calls in viewModelScope and routes each outcome to optional callbacks,
 * converting any thrown error into a RetrofitError with ApiErrorConverter. requestApi handles one
 * call; requestApiByZip starts two calls together, reports them in order, first then second, and
 * finally passes both results as a nullable pair.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import error.RetrofitError
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal fun <T> ViewModel.requestApi(
    action: suspend () -> T,
    onResult: ((T) -> Unit)? = null,
    onError: ((RetrofitError) -> Unit)? = null
): Job {
    return viewModelScope.launch {
        val result = runCatching { action() }

        result.onSuccess {
            onResult?.invoke(it)
        }
        result.onFailure { error ->
            onError?.invoke(ApiErrorConverter.convert(error))
        }
    }
}

internal fun <T1, T2> ViewModel.requestApiByZip(
    first: ActionWithCallbacks<T1>,
    second: ActionWithCallbacks<T2>,
    onResult: ((Pair<T1?, T2?>) -> Unit)? = null,
    onError: ((RetrofitError) -> Unit)? = null
) {
    // Both async blocks start at once, so the two calls run in parallel, and under
    // viewModelScope's supervisor job one failing does not cancel the other.
    val job1: Deferred<T1> = viewModelScope.async { first.action() }
    val job2: Deferred<T2> = viewModelScope.async { second.action() }

    viewModelScope.launch {
        var firstResult: T1? = null
        var secondResult: T2? = null

        // await rethrows the action's exception, leaving firstResult null.
        runCatching {
            job1.await().also { firstResult = it }
        }.apply {
            onSuccess { first.onResult?.invoke(it) }
            onFailure { error ->
                val retrofitError = ApiErrorConverter.convert(error)

                first.onCancelled?.invoke(retrofitError)
                onError?.invoke(retrofitError)
            }
        }


        runCatching {
            job2.await().also { secondResult = it }
        }.apply {
            onSuccess { second.onResult?.invoke(it) }
            onFailure { error ->
                val retrofitError = ApiErrorConverter.convert(error)

                second.onCancelled?.invoke(ApiErrorConverter.convert(error))
                onError?.invoke(retrofitError)
            }
        }

        // Runs even after failures, so onError may already have run twice; for example, if first
        // fails and second returns 5, this receives Pair(null, 5).
        onResult?.invoke(Pair(firstResult, secondResult))
    }
}
