/*
 * Hosts a single `WebViewFragment` in a `FrameLayout` built in code. The URL comes from the start
 * intent's extra, and back presses go to the fragment first. The container id is kept across
 * recreation so the restored fragment finds its container again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/** A web page on its own screen: a [WebViewFragment] for the URL it is started with; back goes back in the page first. */
class CommonWebViewActivity : AppCompatActivity() {

    /**
     * A fresh id is generated for each instance; `onCreate` replaces it with the saved one on
     * recreation.
     */
    private var containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved id must be reused because the fragment manager restores the fragment into the
        // view that has that id.
        containerId = savedInstanceState?.getInt(CONTAINER_ID_KEY, containerId) ?: containerId
        setContentView(FrameLayout(this).apply { id = containerId })
        // The fragment is added only on first creation, since after recreation the fragment
        // manager has already restored it. A missing URL extra becomes an empty string.
        // `commitNow` makes the fragment present before `onCreate` returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(containerId, WebViewFragment.newInstance(intent.getStringExtra(WebViewFragment.URL_KEY).orEmpty()))
                .commitNow()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CONTAINER_ID_KEY, containerId)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Falls back to the default behaviour when the container holds no `WebViewFragment`, or
        // when the fragment did not consume back (it returned false or null).
        val page = supportFragmentManager.findFragmentById(containerId) as? WebViewFragment
        if (page?.onBackPressed() != true) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    companion object {
        private const val CONTAINER_ID_KEY = "common_web_view_container_id"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, CommonWebViewActivity::class.java).apply {
                putExtra(WebViewFragment.URL_KEY, url)
                // Starting an activity from a context that is not an activity requires
                // `FLAG_ACTIVITY_NEW_TASK`.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
