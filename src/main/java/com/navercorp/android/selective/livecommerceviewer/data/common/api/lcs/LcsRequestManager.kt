/*
 * Sends LCE requests to the LCS server and keeps every subscription in one CompositeDisposable, so
 * the owner can cancel them together.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.subscribeAndReturn
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import rx.observer.AutoDisposeSubscriber

class LcsRequestManager {
    val disposables = CompositeDisposable()

    /**
     * Creates a new API proxy on each call and converts requestInfo using the chat flag; the
     * returned Disposable is also held in disposables.
     */
    fun requestLce2(
        requestInfo: CalreDexViewerRequestInfo,
        isChattableUser: Boolean,
        callback: AutoDisposeSubscriber<Unit>,
    ): Disposable = CalreDexLcsRetrofit.createApi().requestLce(requestInfo.toLceRequest(isChattableUser))
        .subscribeAndReturn(callback)
        .addTo(disposables)

    fun clear() {
        disposables.clear()
    }

    /**
     * Unlike clear(), which keeps the composite usable, dispose() makes any later subscription
     * added here be disposed at once.
     */
    fun dispose() {
        disposables.dispose()
    }
}
