/*
 * An activity that plays the host app's part under Robolectric; the start tests build it with a
 * link in its intent and then read the method channel it keeps.
 */
package com.garnotra.ec.live.naver

import android.app.Activity
import android.os.Bundle
import io.flutter.plugin.common.MethodChannel

/**
 * The example host: it does only what the Flutter host app does, making the method channel and
 * handing the deep link in its intent to the launcher (the viewer installs its own player).
 */
class ExampleHostActivity : Activity() {

    /**
     * A public field so tests can inspect what the viewer sent over the channel.
     */
    val methodChannel = MethodChannel("calredex")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a link extra, the activity starts nothing.
        val link = intent.getStringExtra(EXTRA_LINK) ?: return
        // The domain falls back to DEFAULT_DOMAIN, on which the start tests' login and redirect
        // links are built.
        NaverLiveLauncher(this, intent.getStringExtra(EXTRA_DOMAIN) ?: DEFAULT_DOMAIN).handleUrl(link, methodChannel)
    }

    companion object {
        const val EXTRA_LINK = "link"
        const val EXTRA_DOMAIN = "domain"
        const val DEFAULT_DOMAIN = "shop.example"
    }
}
