/*
 * Fetches a short clip's recommend popup through a Retrofit service, which defaults to one built
 * from the shared viewer client.
 */
package shortclip

import app.live.api.CalreDexApiClient
import calredex.recommend.ShortClipRecommendPopup
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.CalreDexViewerShortClipApi

/** The recommend popup of a short clip (`v1/shortclip/{id}/recommend-popup`); no answer: no popup. */
class ShortClipRecommendRepository(
    private val api: CalreDexViewerShortClipApi = CalreDexApiClient.retrofit.create(CalreDexViewerShortClipApi::class.java)
) {
    /**
     * A null id skips the request, and a null id or a null answer both fall back to a popup whose
     * three fields are null.
     */
    suspend fun getShortClipRecommendPopup(shortClipId: Long?): ShortClipRecommendPopup =
        shortClipId?.let { api.requestShortClipRecommendPopup(it) } ?: ShortClipRecommendPopup(null, null, null)
}
