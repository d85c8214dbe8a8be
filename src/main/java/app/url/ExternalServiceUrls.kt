/*
 * Builds every URL anew on each read from ServiceUrls' base URLs and the current external service
 * id, so a change to either shows up at once. Web URLs append the path directly to webBaseUrl,
 * while API URLs put a slash between appBaseUrl and the path. apiPath instead starts from a fixed
 * relative prefix.
 */
package app.url

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager

/**
 * The URLs of a viewer that an external service opened: the phase's web and app hosts, under
 * `externals/{external service id}/`, as the viewer URLs of external services are built.
 */
object ExternalServiceUrls {

    /**
     * A null id becomes the empty string, so the path reads externals// with an empty segment.
     */
    private val externalPath: String
        get() = "externals/" + ShoppingLiveViewerSdkConfigsManager.externalServiceId.orEmpty() + "/"

    val livesBaseUrl: String get() = ServiceUrls.webBaseUrl + externalPath + "lives/"
    val replayBaseUrl: String get() = ServiceUrls.webBaseUrl + externalPath + "replays/"
    val shortClipBaseUrl: String get() = ServiceUrls.webBaseUrl + externalPath + "shortclips/"

    /**
     * Unlike the web URLs, a slash is inserted after appBaseUrl, so an appBaseUrl that ends in a
     * slash would give a double slash.
     */
    val livesApiUrl: String get() = ServiceUrls.appBaseUrl + "/" + externalPath + "lives/"
    val replayApiUrl: String get() = ServiceUrls.appBaseUrl + "/" + externalPath + "replays/"
    val shortClipApiUrl: String get() = ServiceUrls.appBaseUrl + "/" + externalPath + "shortclips/"

    /** The API path of external viewers: the viewer API's own, under the external service. */
    val apiPath: String get() = "selectiveApp/live_commerce/" + externalPath
}
