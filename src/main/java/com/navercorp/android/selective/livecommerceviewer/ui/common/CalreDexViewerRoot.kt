/*
 * Defines the lifecycle shared by viewer roots. initRoot brings up the SDK configs, the network
 * callback, stat logging and the player. isValidForChangeLive screens a request before changeLive,
 * and onRootDestroy tears down what initRoot set up. Each default body forwards to RootDefaults
 * with the root passed in, so an implementation that overrides a method can still call the shared
 * logic. initRoot is meant to run first and onRootDestroy once at the end.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.app.Application
import android.content.Context
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ToastUtils
import logging.Logger
import res.R
import tracking.UserResultTracker

interface CalreDexViewerRoot {
    /**
     * Every root must implement this, since there is no default body.
     */
    fun changeLive(viewerRequestInfo: CalreDexViewerRequestInfo)
    fun onRootDestroy() {
        RootDefaults.destroyRoot(this)
    }

    companion object RootLogTagHolder {
        /**
         * The tag is taken from CalreDexViewerRootActivity, so logs from every root
         * implementation share that class name.
         */
        private val TAG: String = CalreDexViewerRootActivity::class.java.simpleName
        val tag: String get() = TAG
    }

    /**
     * A request passes only when its viewer URL contains at least one non-whitespace character.
     */
    fun isValidForChangeLive(viewerRequestInfo: CalreDexViewerRequestInfo): Boolean =
        RootDefaults.checkValidForChangeLive(this, viewerRequestInfo)

    fun initRoot(context: Context) {
        RootDefaults.initializeSdk(this, context)
    }

    object RootDefaults {
        /**
         * For a URL of "   ", the error is logged, the network-error toast is shown and the result
         * is false. Any URL with a visible character returns true with no side effect.
         */
        fun checkValidForChangeLive(root: CalreDexViewerRoot, viewerRequestInfo: CalreDexViewerRequestInfo): Boolean {
            val url = viewerRequestInfo.getViewerUrl()

            return if (url.isNotEmpty() && url.isNotBlank()) {
                true
            } else {
                Logger.e(
                    CalreDexViewerRoot.tag,
                    "ICalreDexViewerRoot > isValidForChangeLive() > url:$url"
                )

                ToastUtils.showToast(R.string.calredex_network_error_dialog_message)
                false
            }
        }

        /**
         * The player config gets the application context rather than the passed-in context, so it
         * never holds an Activity.
         */
        fun initializeSdk(root: CalreDexViewerRoot, context: Context) {
            ShoppingLiveViewerSdkConfigsManager.init(context)
            NetworkCallbackHelper.register()
            LayerLogger.initStatLogger(context)
            // The viewer's own player, once: a player that the host installed first stays.
            PrismPlayerApi.install(CalreDexPlayerConfig(context.applicationContext as Application))
        }

        /**
         * Undoes initializeSdk by finishing the configs, releasing the network callback, clearing
         * the click log and flushing layer stats. It then branches on PiP state.
         */
        fun destroyRoot(root: CalreDexViewerRoot) {
            ShoppingLiveViewerSdkConfigsManager.finish()
            NetworkCallbackHelper.release()
            ClickLogger.clear()
            LayerLogger.flushStats()

            val isActivityPipAvailable = BasePipManager.isActivityPipAvailable()

            // Only when activity PiP is both available and active are the result report and the
            // overlay PiP back info left untouched, for the PiP still on screen.
            if (isActivityPipAvailable && BasePipManager.isPipActive()) {
                // Overlay Pip
                Logger.d(
                    CalreDexViewerRoot.tag,
                    "ICalreDexViewerRoot > onRootDestroy() > isStartOverlayPip=true"
                )
            } else {
                Logger.d(
                    CalreDexViewerRoot.tag,
                    "ICalreDexViewerRoot > onRootDestroy() > isStartOverlayPip=false"
                )

                // The report comes before the reset, so the current user result id is sent before
                // the tracker is cleared.
                UserResultTracker.report(ShoppingLiveViewerSdkConfigsManager.userResultId)
                UserResultTracker.reset()

                OverlayPipBackInfoHolder.clear()
            }
        }
    }
}
