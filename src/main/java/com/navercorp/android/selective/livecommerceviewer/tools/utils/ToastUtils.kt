/*
 * Shows a short toast of a string resource through the SDK's application context, so no Activity
 * is needed. The call must run on a thread with a Looper, normally the main thread.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager

/** Short toasts of the viewer, shown over whatever screen is in front. */
object ToastUtils {

    fun showToast(@StringRes resId: Int) {
        val context = ShoppingLiveViewerSdkManager.applicationContext
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
    }
}
