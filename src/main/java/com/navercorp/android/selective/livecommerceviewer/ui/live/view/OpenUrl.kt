/*
 * Builds an `ACTION_SEND` intent with the URL as `EXTRA_TEXT` and type text/plain, wraps it in an
 * untitled chooser, and starts it from the fragment.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.content.Intent
import androidx.fragment.app.Fragment

/** Hands [url] to the apps the viewer picks (the system's share sheet). */
fun openUrl(fragment: Fragment, url: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    fragment.startActivity(Intent.createChooser(send, null))
}
