package com.navercorp.android.selective.livecommerceviewer

import android.app.Application
import fi.iki.elonen.NanoHTTPD
import viewerserver.ViewerServer

/**
 * The tests' application (robolectric.properties): before each test it points every host of the
 * viewer at a server stand-in on this machine, so that no test calls a phase's host. A test that
 * needs other answers or fresh state points the viewer at its own server (LocalViewerApi).
 */
class ViewerTestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LocalViewerApi.pointViewerAt(shared.baseUrl)
    }

    companion object {
        val shared: ViewerServer by lazy { ViewerServer().apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) } }
    }
}
