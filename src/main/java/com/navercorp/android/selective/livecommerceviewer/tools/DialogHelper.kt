/*
 * Three kinds of guard share one shape: each computes a condition, runs the given callback when
 * the job may not go on, and returns the condition. Polarity differs: the login checks return true
 * when the job may go on, while the dialog and notification checks return true when it must not.
 * Login answers come from ShoppingLiveViewerSdkConfigsManager, the dialog check from a weakly
 * keyed set, and the notification check from NotificationManagerCompat on the SDK's application
 * context.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import androidx.core.app.NotificationManagerCompat
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import java.util.Collections
import java.util.WeakHashMap

/** Checks made before a job that needs a logged-in user, notifications, or no dialog on screen. */
object DialogHelper {

    /** True when the portal user is logged in; otherwise runs [onLoginRequired] and answers false. */
    fun checkLogin(onLoginRequired: () -> Unit): Boolean =
        ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn().also { if (!it) onLoginRequired() }

    /** The same check for an external viewer, whose login is the external service's token. */
    fun checkExternalLogin(onLoginRequired: () -> Unit): Boolean =
        ShoppingLiveViewerSdkConfigsManager.isExternalLoggedIn().also { if (!it) onLoginRequired() }

    /** The viewer's dialogs on screen (they add and remove themselves). */
    internal val shownDialogs: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    /**
     * The set's map holds its keys weakly, so a dialog that is garbage collected drops out even if
     * it never removed itself.
     */
    fun isShowing(): Boolean = shownDialogs.isNotEmpty()

    /** True while a dialog is on screen, after running [onShowing]; false otherwise. */
    fun runWithDialogCheck(onShowing: () -> Unit): Boolean = isShowing().also { if (it) onShowing() }

    /** True when the app's notifications are turned off, after running [onDenied]; false otherwise. */
    fun checkPermission(onDenied: () -> Unit): Boolean =
        (!NotificationManagerCompat.from(ShoppingLiveViewerSdkManager.applicationContext).areNotificationsEnabled())
            .also { if (it) onDenied() }
}
