/*
 * Loads the user context before a viewer starts and retries once the network returns. The
 * constructor registers with NetworkCallbackHelper. When start() runs offline, it calls onRetry,
 * sets needRetry and returns. onNetworkAvailable then calls start() again. An online start picks
 * one of two loaders, stores a successful result in ShoppingLiveViewerSdkConfigsManager and
 * reports through the callback. release() unregisters the listener.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.startingpoint

import android.net.Network
import app.live.api.BeforeStartingRepository
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkChangeCallback
import io.reactivex.disposables.CompositeDisposable
import logging.Logger

class ProductModuleBeforeStarting(
    viewerRequestInfo: CalreDexViewerRequestInfo,
    disposable: CompositeDisposable,
    beforeStartingRepository: BeforeStartingRepository,
    beforeStartingCallback: BeforeStartingCallback
) : CalreDexViewerBeforeStartingPresenter(
    viewerRequestInfo,
    disposable,
    beforeStartingRepository,
    beforeStartingCallback,
    TAG
), NetworkChangeCallback {

    /**
     * Set when start() finds no network. A successful load clears it, and while it is true
     * onNetworkAvailable reruns start().
     */
    private var needRetry: Boolean = false

    init {
        // Registered in the constructor, so the helper keeps a reference to this object until
        // release() removes it.
        NetworkCallbackHelper.instance.addListener(this)
    }

    override fun start() {
        // 네트워크가 끊겨 있을 경우
        if (NetworkCallbackHelper.instance.isNetworkUnavailable()) {
            // Reports a retry and returns without loading anything, so no subscription is added on
            // this path.
            beforeStartingCallback.onRetry()
            needRetry = true
            Logger.debug(
                TAG,
                "ProductModule > ${TAG} > initStart() > isOffLine > url=${viewerRequestInfo.url}, needRetry=$needRetry"
            )
            return
        }

        // hasFmSnEa decides which loader runs; either result is subscribed the same way below.
        val slCtx = when {
            viewerRequestInfo.hasFmSnEa -> {
                // Viewer에서 Fm/Sn/Ea값을 가지고 있는 케이스: Fm/Sn/Ea붙은 API를 호출
                Logger.debug(
                    TAG,
                    "ProductModule > ${TAG} > loadSlCtx() > has Fm/Sn/Ea > url=${viewerRequestInfo.url}"
                )
                loadSlCtxWithFmSnEa(viewerRequestInfo.fm, viewerRequestInfo.sn, viewerRequestInfo.ea)
            }
            else -> {
                // Viewer에서 Fm/Sn/Ea값을 가지고 있지 않은 케이스: Fm/Sn/Ea가 없는 API를 호출
                Logger.debug(
                    TAG,
                    "ProductModule > ${TAG} > loadSlCtx() > has NOT Fm/Sn/Ea > url=${viewerRequestInfo.url}"
                )
                loadSlCtx()
            }
        }

        val loadSlCtxDisposable = slCtx
            .subscribe({ userResult -> //success
                Logger.debug(
                    TAG,
                    "ProductModule > ${TAG} > initStart() > onSuccess > url=${viewerRequestInfo.url}"
                )
                // Stored in the shared manager before any callback fires, so code reacting to
                // onStartingReady can read it.
                ShoppingLiveViewerSdkConfigsManager.userResult = userResult

                // 네트워크가 끊어 졌다가 다시 붙었을 경우
                if (needRetry) {
                    needRetry = false
                } else {
                    beforeStartingCallback.onStartingReady()
                }

            }, { e ->//fail
                Logger.error(
                    TAG,
                    "ProductModule > ${TAG} > initStart() > onError > message:${e.message}, url=${viewerRequestInfo.url}",
                    e
                )
                // The failure is reported, then onStartingReady is still called, so the caller
                // proceeds even though no user result was stored.
                beforeStartingCallback.onFailure(e)
                beforeStartingCallback.onStartingReady()

            })

        // Adding the subscription to the shared CompositeDisposable lets its owner cancel an
        // in-flight load.
        loadSlCtxDisposable.addTo(disposable)

    }

    override fun release() {
        Logger.debug(TAG, "ProductModule > ${TAG} > releaseBeforeStaring()")
        // Only unregisters the network listener; any running load is cancelled solely through the
        // disposable.
        NetworkCallbackHelper.instance.removeListener(this)
    }

    override fun onNetworkAvailable(network: Network?) {
        Logger.debug(TAG, "ProductModule > ${TAG} > onAvailable() > needRetry=$needRetry")
        // Reruns start() only after an offline start; once the flag is cleared, later network
        // changes do nothing.
        if (needRetry) {
            start()
        }
    }

    companion object {
        private val TAG = ProductModuleBeforeStarting::class.java.simpleName
    }
}
