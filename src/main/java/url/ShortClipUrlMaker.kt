package url

import app.url.CalreDexViewerUrlMaker.makeShortClipUrl

/** The short-clip page a replay opened from a short clip goes back to. */
object ShortClipUrlMaker {
    /** The short clip's URL with the viewer's display parameters, as a short-clip page is opened. */
    fun makeBackUrl(shortClipUrl: String): String = shortClipUrl.makeShortClipUrl()
}
