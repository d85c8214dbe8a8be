/*
 * Runs once as a page starts. start chooses between a track request that carries the link's
 * fm/sn/ea and the plain path, then subscribes so the result reaches beforeStartingCallback. On
 * success the user is stored in ShoppingLiveViewerSdkConfigsManager before the callbacks; on
 * failure the error is logged and reported. Either way onStartingReady is the last call, so the
 * page never waits on this check. The subscription is added to the caller's CompositeDisposable,
 * which owns its cancellation.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.startingpoint

import app.live.api.BeforeStartingRepository
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import logging.Logger

/**
 * The check a viewer page runs before it starts: it makes sure the viewer holds a fresh sl context
 * (the external link track, fetched with the link's fm/sn/ea when it has them) and loads the user,
 * then lets the page start, after a failure too.
 */
open class CalreDexViewerBeforeStartingPresenter(
    protected val viewerRequestInfo: CalreDexViewerRequestInfo,
    protected val disposable: CompositeDisposable,
    private val beforeStartingRepository: BeforeStartingRepository,
    protected val beforeStartingCallback: BeforeStartingCallback,
    private val tag: String,
) {

    open fun start() {
        // With fm/sn/ea the track is always requested, even when the stored sl context is still
        // fresh.
        val slCtx = if (viewerRequestInfo.hasFmSnEa) {
            loadSlCtxWithFmSnEa(viewerRequestInfo.fm, viewerRequestInfo.sn, viewerRequestInfo.ea)
        } else {
            loadSlCtx()
        }
        slCtx.subscribe({ userResult ->
            ShoppingLiveViewerSdkConfigsManager.userResult = userResult
            beforeStartingCallback.onStartingResponse(userResult)
            // Both branches end with onStartingReady, after the response or failure callback.
            beforeStartingCallback.onStartingReady()
        }, { e ->
            Logger.error(tag, "$tag > start() > onError > message:${e.message}, url=${viewerRequestInfo.url}", e)
            beforeStartingCallback.onFailure(e)
            beforeStartingCallback.onStartingReady()
        }).addTo(disposable)
    }

    /**
     * Does nothing here; the subscription ends when the shared disposable is cleared.
     */
    open fun release() {}

    /** The stored sl context while it is fresh, else a new one from the server; then the user. */
    protected fun loadSlCtx(): Single<UserResult> =
        if (CalreDexViewerPreference.isViewerInfoStale) {
            trackThenLoadUser(null, null, null)
        } else {
            beforeStartingRepository.requestUsers().applyIoToMainSingle()
        }

    protected fun loadSlCtxWithFmSnEa(fm: String?, sn: String?, ea: String?): Single<UserResult> =
        trackThenLoadUser(fm, sn, ea)

    private fun trackThenLoadUser(fm: String?, sn: String?, ea: String?): Single<UserResult> =
        beforeStartingRepository.requestExternalLinkTrack(fm, sn, ea, CalreDexViewerPreference.sessionInfo?.slCtx)
            .doOnSuccess { CalreDexViewerPreference.saveViewerInfo(it) }
            .flatMap { beforeStartingRepository.requestUsers() }
            .applyIoToMainSingle()
}
