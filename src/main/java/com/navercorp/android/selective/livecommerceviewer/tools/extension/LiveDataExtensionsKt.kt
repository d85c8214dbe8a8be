/*
 * Helpers that attach observers to LiveData and manage the sources of a MediatorLiveData, most of
 * them skipping null values before the caller's block runs. Each observer is bound to the given
 * LifecycleOwner, so delivery follows that owner's lifecycle and stops once it is destroyed.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A null source is skipped instead of being added, so callers can pass optional LiveData without
 * checking it first.
 */
fun <T, S> MediatorLiveData<T>.addSourceIfNotNull(data: LiveData<S>?, onChanged: Observer<in S>) {
    data?.also { addSource(it, onChanged) }
}

/**
 * Unlike observeNonNull, this passes every value to body, so a null value becomes a null receiver
 * when T is nullable.
 */
fun <T> MutableLiveData<T>.observeValue(owner: LifecycleOwner, body: T.() -> Unit) =
    observe(owner, Observer { t -> t.body() })

/**
 * Calls [body] with each non-null value of [liveData] while [lifecycleOwner] is active.
 */
fun <T> observeLiveData(liveData: LiveData<out T>, lifecycleOwner: LifecycleOwner, body: (T) -> Unit) =
    liveData.observe(lifecycleOwner, Observer<T> { t -> t?.let(body) })

fun <T> MutableLiveData<out T>.observeNonNull(owner: LifecycleOwner, body: T.() -> Unit) =
    observe(owner, Observer<T> { t -> if (t != null) t.body() })

/** Calls [body] with each non-null value of [liveData] while [owner] is active. */
fun <T> observeNonNull(liveData: LiveData<out T?>, owner: LifecycleOwner, body: (T) -> Unit) =
    liveData.observe(owner) { t -> if (t != null) body(t) }

fun <T, S> MediatorLiveData<T>.replaceSource(source: LiveData<S>, onChanged: Observer<in S>) {
    // Removing first lets a source that is already attached be added again with a new observer,
    // since MediatorLiveData rejects adding the same source with a different observer.
    this.removeSource(source)
    this.addSource(source, onChanged)
}
