package params

import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType

/**
 * Where a cart entry came from: the viewer, its broadcast or clip and the parameters it was opened with.
 */
data class CartExtras(
    val liveId: String,
    val liveViewerType: LiveViewerType?,
    val externalServiceId: String?,
    val externalServiceType: String?,
    val shortClipId: String?,
    val productId: String,
    val opt: String,
    val extraParams: String,
    val returnParams: String
)
