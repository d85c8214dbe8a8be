package com.navercorp.android.selective.livecommerceviewer

import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import fi.iki.elonen.NanoHTTPD

/** Test helper: the viewer API served by [server] on this machine, in place of the phase's host. */
object LocalViewerApi {
    fun start(server: NanoHTTPD) {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        ServiceUrls.localApiUrl = "http://localhost:${server.listeningPort}/"
        CalreDexApiClient.reset()
    }

    fun stop(server: NanoHTTPD) {
        server.stop()
        ServiceUrls.localApiUrl = null
        CalreDexApiClient.reset()
    }
}
