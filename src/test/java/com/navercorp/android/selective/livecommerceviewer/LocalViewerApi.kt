package com.navercorp.android.selective.livecommerceviewer

import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs.CalreDexLcsRetrofit
import com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting.CalreDexNaverNotificationSettingRetrofit
import fi.iki.elonen.NanoHTTPD
import viewerserver.ViewerServer

/** Test helper: the viewer API served by [server] on this machine, in place of the phase's host. */
object LocalViewerApi {
    fun start(server: NanoHTTPD) {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        pointViewerAt("http://localhost:${server.listeningPort}")
    }

    /** Stops [server]; the viewer goes back to the tests' shared stand-in. */
    fun stop(server: NanoHTTPD) {
        server.stop()
        pointViewerAt(ViewerTestApplication.shared.baseUrl)
    }

    /** Starts the server stand-in (stubs/viewerserver) with the data file's state, and points the viewer at it. */
    fun startStandIn(port: Int = 0): ViewerServer = ViewerServer(port).also { start(it) }

    /** Points each of the viewer's hosts at the server stand-in at [base] (its API, statistics, thumbnails, notifications). */
    fun pointViewerAt(base: String) {
        ServiceUrls.localApiUrl = "$base/"
        ServiceUrls.localAceUrl = "$base/ace"
        ServiceUrls.localLcsUrl = "$base/lcs/"
        ServiceUrls.localThumbnailUrl = "$base/dthumb"
        ServiceUrls.localNotifyUrl = "$base/"
        resetClients()
    }

    private fun resetClients() {
        CalreDexApiClient.reset()
        CalreDexLcsRetrofit.reset()
        CalreDexNaverNotificationSettingRetrofit.reset()
    }
}
