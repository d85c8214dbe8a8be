package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import logging.Logger
import java.lang.ref.WeakReference

/**
 * The viewer's activity: `CalreDex.start` opens it with the request in the extra
 * [ViewerConstants.LIVE_VIEWER_REQUEST_INFO], and it shows the pager of that request's pages.
 */
open class CalreDexViewerRootActivity : AppCompatActivity(), CalreDexViewerRoot {

    private val containerId = View.generateViewId()

    /** The request whose page is shown; null once the activity finished on a bad request. */
    var viewerRequestInfo: CalreDexViewerRequestInfo? = null
        private set

    /** Handed to the host's status listener when the viewer closes. */
    private var finishErrorCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRoot(this)
        current = WeakReference(this)

        @Suppress("DEPRECATION")
        val requestInfo = intent.getParcelableExtra<CalreDexViewerRequestInfo>(ViewerConstants.LIVE_VIEWER_REQUEST_INFO)
        if (requestInfo == null || requestInfo.isInvalid()) {
            Logger.e(TAG, "$TAG > onCreate > invalid request: ${requestInfo?.toLogString()}")
            finish()
            return
        }
        setContentView(FrameLayout(this).apply { id = containerId })
        if (savedInstanceState == null) {
            changeLive(requestInfo)
        } else {
            // Recreated: the restored pager shows the viewer's request, the one last changed to.
            viewerRequestInfo = ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo ?: requestInfo
        }
    }

    /** Shows the pages of [viewerRequestInfo] in place of the current ones. */
    override fun changeLive(viewerRequestInfo: CalreDexViewerRequestInfo) {
        if (!isValidForChangeLive(viewerRequestInfo)) return
        this.viewerRequestInfo = viewerRequestInfo
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo = viewerRequestInfo
        Logger.d(TAG, "$TAG > changeLive > ${viewerRequestInfo.toLogString()}")
        supportFragmentManager.beginTransaction()
            .replace(containerId, CalreDexViewerPagerFragment.newInstance(viewerRequestInfo))
            .commitNow()
        ShoppingLiveViewerSdkConfigsManager.configs.getCalreDexStatusListener()
            ?.onViewerStarted(viewerRequestInfo.liveId)
    }

    /** Closes the viewer; [errorCode] goes to the host's status listener. */
    fun finishViewer(errorCode: String?) {
        finishErrorCode = errorCode
        finish()
    }

    /** The page shown: the pager's resumed page. */
    private val shownPage: CalreDexViewerBaseFragment?
        get() = supportFragmentManager.fragments.filterIsInstance<CalreDexViewerPagerFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.firstOrNull { it.isResumed } as? CalreDexViewerBaseFragment

    /** Leaving the app takes the shown page's player into the OS PiP window. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        shownPage?.getPipManager()?.onUserLeaveHint()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        shownPage?.getPipManager()?.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreation (a configuration change) does not close the viewer, nor forget its request.
        viewerRequestInfo?.takeUnless { isChangingConfigurations }?.let {
            ShoppingLiveViewerSdkConfigsManager.configs.getCalreDexStatusListener()
                ?.onViewerFinished(it.liveId, finishErrorCode)
        }
        // The root tells whether a PiP window outlives it while it is still the running viewer.
        if (!isChangingConfigurations) onRootDestroy()
        if (current?.get() === this) {
            current = null
        }
    }

    open fun clearViews() {
    }

    open fun findCachedViewById(i: Int): View? = findViewById(i)

    companion object {
        private val TAG = CalreDexViewerRootActivity::class.java.simpleName

        private var current: WeakReference<CalreDexViewerRootActivity>? = null

        /** The viewer activity that is open, if any. */
        val runningRoot: CalreDexViewerRootActivity? get() = current?.get()
    }
}
