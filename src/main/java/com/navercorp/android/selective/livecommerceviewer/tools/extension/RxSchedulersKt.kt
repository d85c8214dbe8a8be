/*
 * RxJava 2 helpers that run upstream work on the io scheduler and deliver results on the Android
 * main thread. They then either subscribe one or more consumers or hand back the scheduled stream.
 * Subscriptions can be collected in a CompositeDisposable so that they are disposed together.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import org.reactivestreams.Subscriber

/**
 * Returns the same Disposable, so this can be chained straight after a subscribe call.
 */
fun Disposable.addTo(
    disposable: CompositeDisposable,
): Disposable = apply { disposable.add(this) }

fun Completable.applyIoToMainCompletable(): Completable {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Flowable<T>.applyIoToMainFlowable(): Flowable<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.applyIoToMainSingle(): Single<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.applyIoToMainMaybe(): Observable<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * subscribeWith returns the observer it was given, so the caller can keep it as a handle.
 */
fun <T> Single<T>.subscribeWithObserver(observer: SingleObserver<T>): SingleObserver<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(observer)
}

fun <T> Flowable<T>.subscribeAndReturn(
    subscriber: DisposableSubscriber<T>
): DisposableSubscriber<T> {
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(subscriber)
}

fun <T> Flowable<T>.subscribeAndAddTo(
    subscriber: DisposableSubscriber<T>,
    compositeDisposable: CompositeDisposable
) {
    // The subscriber is added to the composite before subscribing, so disposing the composite
    // after this call also cancels the subscription.
    compositeDisposable.add(subscriber)
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber)
}

fun <T> Flowable<T>.subscribeAllWithList(
    listSubscriber: List<Subscriber<T>>
) {
    // publish shares one upstream subscription among all subscribers, and nothing flows until
    // connect is called. This lets every listener in the list attach first and receive the same
    // items.
    val publishedFlowable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).publish()
    listSubscriber.forEach { listener ->
        publishedFlowable.subscribe(listener)
    }
    // Connecting only after the loop means no listener misses early items; an empty list still
    // starts the upstream.
    publishedFlowable.connect()
}

fun <T> Flowable<T>.subscribeWithCallbacks(
    onNext: Consumer<T>,
    onError: Consumer<in Throwable>,
    onComplete: Action
): Disposable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(onNext, onError, onComplete)

fun <T> Flowable<T>.subscribeWithSubscriber(
        subscriber: Subscriber<T>
) {
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
}

fun <T> Array<Flowable<T>>.subscribeMergedFlowables(
    subscriber: Subscriber<T>
) {
    // Items from all sources interleave as they arrive, and an error from any source ends the
    // merged stream.
    Flowable.mergeArray(*this)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber)
}

fun <T> Flowable<T>.subscribeIfNotNull(
    subscriber: Subscriber<T>? = null): Flowable<T> {
    // The scheduled Flowable is returned either way. With a null subscriber nothing subscribes
    // here, and each later subscription to the result starts its own run.
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .apply { subscriber?.also { s -> this.subscribe(s) } }
}
