/*
 * Returns the API base URL as the host that subtitles are fetched from.
 */
package url

import app.url.ServiceUrls

/** Where a replay's subtitles are fetched: the viewer API (`v1/broadcast/{id}/subtitles.vtt`). */
object SubtitleServer {
    fun getServer(): String = ServiceUrls.apiUrl
}
