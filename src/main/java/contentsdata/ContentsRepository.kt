/*
 * Both fetches go through the shared CalreDexViewerApiHolder contents API and differ only in which
 * request they make with the given id.
 */
package contentsdata

import com.navercorp.android.selective.livecommerceviewer.data.common.api.CalreDexViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.ContentsResponse

/** The contents layer of a broadcast or a short clip, from the contents API (no answer: no contents). */
class ContentsRepository {
    /**
     * The Elvis fallback keeps the return type non-null for callers.
     */
    suspend fun getLiveContents(liveId: Long): ContentsResponse =
        CalreDexViewerApiHolder.getContentsApi().requestLiveContents(liveId) ?: ContentsResponse(null)

    suspend fun getShortClipContents(shortClipId: Long): ContentsResponse =
        CalreDexViewerApiHolder.getContentsApi().requestShortClipContents(shortClipId) ?: ContentsResponse(null)
}
