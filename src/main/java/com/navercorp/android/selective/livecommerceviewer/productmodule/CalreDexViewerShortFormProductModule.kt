/*
 * Construction starts ProductModuleBeforeStarting at once, with this object as its callback and a
 * shared CompositeDisposable. When onStartingReady comes, the product sheet is added as a fragment
 * into parentView, which first gets a generated id if it has none, and onTrack hears EVENT_SHOWN.
 * Closing goes through closeOptions. An added sheet closes itself and ends in release through the
 * callback it was created with. Without an added sheet, release runs at once, stopping the start
 * check, clearing the disposables and telling onClose.
 */
package com.navercorp.android.selective.livecommerceviewer.productmodule

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.live.api.BeforeStartingRepository
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.BeforeStartingCallback
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.ProductModuleBeforeStarting
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragmentHost
import io.reactivex.disposables.CompositeDisposable

/**
 * The short-form product module: the option sheet of the product of [viewerRequestInfo] (its
 * `productId`) in a host's [parentView], shown once the viewer's start check is done
 * ([ProductModuleBeforeStarting]: the sl context). The host hears the page an order goes on to
 * ([onLink]), that the sheet showed ([onTrack]), a login it asks for ([onAction]) and its closing
 * ([onClose]).
 */
class CalreDexViewerShortFormProductModule(
    private val parentView: ViewGroup?,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val onLink: ((extra: String) -> Unit)?,
    private val onTrack: ((eventType: String) -> Unit)?,
    private val onAction: ((eventType: String) -> Unit)?,
    private val onClose: (() -> Unit)?,
) : ProductDetailFragmentHost, BeforeStartingCallback {

    private val disposable = CompositeDisposable()
    private var sheet: ProductDetailFragment? = null
    /**
     * disposable and sheet are declared above this field, so they are set before the start check
     * can call back into this object.
     */
    private val beforeStarting =
        ProductModuleBeforeStarting(viewerRequestInfo, disposable, BeforeStartingRepository(), this).also { it.start() }

    override fun onStartingReady() {
        // A missing piece (no parent, a context that is not a FragmentActivity, or no productId)
        // returns quietly, with no sheet, no EVENT_SHOWN and no onClose.
        val parent = parentView ?: return
        val activity = parent.context as? FragmentActivity ?: return
        val productKey = viewerRequestInfo.productId ?: return
        // A fragment container needs a view id, so a parent with NO_ID gets a freshly generated
        // one.
        if (parent.id == View.NO_ID) parent.id = View.generateViewId()
        val sheet = ProductDetailFragment.create(Fragment(), productKey, viewerRequestInfo, ::showWebModal, ::release)
        this.sheet = sheet
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // at the risk of the add being lost on restore.
        activity.supportFragmentManager.beginTransaction().add(parent.id, sheet).commitAllowingStateLoss()
        onTrack?.invoke(EVENT_SHOWN)
    }

    /** Offline: the check starts again when the network is back. */
    override fun onRetry() = Unit

    override fun finishOption() {
        // The login event goes out before the sheet starts closing.
        onAction?.invoke(EVENT_LOGIN)
        closeOptions()
    }

    override fun closeOptions() {
        val sheet = sheet
        // When no sheet exists, or it was never added, the fragment is skipped and release runs
        // directly.
        if (sheet != null && sheet.isAdded) sheet.closeOptions() else release()
    }

    override fun showWebModal(url: String) {
        onLink?.invoke(url)
    }

    private fun release() {
        sheet = null
        beforeStarting.release()
        disposable.clear()
        // onClose is the last step, after the start check and its subscriptions have stopped.
        onClose?.invoke()
    }

    companion object {
        const val EVENT_SHOWN = "shown"
        const val EVENT_LOGIN = "login"
    }
}
