/*
 * Registers Picasso's content provider and points the viewer at one shared ViewerServer each time
 * the test application is created.
 */
package com.navercorp.android.selective.livecommerceviewer

import android.app.Application
import com.squareup.picasso.PicassoProvider
import fi.iki.elonen.NanoHTTPD
import org.robolectric.Robolectric
import viewerserver.ViewerServer

/**
 * The tests' application (robolectric.properties): before each test it points every host of the
 * viewer at a server stand-in on this machine, so that no test calls a phase's host. A test that
 * needs other answers or fresh state points the viewer at its own server (LocalViewerApi).
 */
class ViewerTestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Android makes the manifest's providers before the application, Robolectric only when asked; Picasso's gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        LocalViewerApi.pointViewerAt(shared.baseUrl)
    }

    companion object {
        /**
         * lazy starts the server on first read, on a free port and a daemon thread, and returns
         * that same server on every later read.
         */
        val shared: ViewerServer by lazy { ViewerServer().apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) } }
    }
}
