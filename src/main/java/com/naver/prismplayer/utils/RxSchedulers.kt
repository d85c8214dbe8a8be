/*
 * RxJava 2 scheduler shortcuts for Single: subscribing and disposing on the I/O pool, and
 * delivering results on the Android main thread.
 */
package com.naver.prismplayer.utils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the work on the I/O scheduler. */
fun <T> Single<T>.subscribeOnIo(): Single<T> = subscribeOn(Schedulers.io())

/**
 * This and applyIo are aliases of subscribeOnIo.
 */
fun <T> Single<T>.io(): Single<T> = subscribeOnIo()

/**
 * Only the subscribeOn closest to the source takes effect, so repeating it adds nothing.
 */
fun <T> Single<T>.applyIo(): Single<T> = subscribeOnIo()

/** Disposing, which may cancel a blocking request, happens on the I/O scheduler. */
fun <T> Single<T>.disposeOnDisposable(): Single<T> = unsubscribeOn(Schedulers.io())

/** Hands the result on to the main thread. */
fun <T> Single<T>.applyMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

/** Works on the I/O scheduler and answers on the main thread. */
fun <T> Single<T>.withSchedulers(): Single<T> = subscribeOnIo().applyMain()
