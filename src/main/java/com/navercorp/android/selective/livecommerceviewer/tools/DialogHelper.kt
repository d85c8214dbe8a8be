package com.navercorp.android.selective.livecommerceviewer.tools

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager

/** Checks made before a job that needs a logged-in user. */
object DialogHelper {

    /** True when the portal user is logged in; otherwise runs [onLoginRequired] and answers false. */
    fun checkLogin(onLoginRequired: () -> Unit): Boolean =
        ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn().also { if (!it) onLoginRequired() }

    /** The same check for an external viewer, whose login is the external service's token. */
    fun checkExternalLogin(onLoginRequired: () -> Unit): Boolean =
        ShoppingLiveViewerSdkConfigsManager.isExternalLoggedIn().also { if (!it) onLoginRequired() }
}
