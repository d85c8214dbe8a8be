/*
 * Decides from two counts and the fixed FAQ text whether the reply and FAQ area shows. Each
 * has-check tests one source, and shouldShowReplyAndFaq joins them with OR after the
 * external-viewer check, which skips the rest when it is true.
 */
package app.state

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank

data class ReplyAndFaqInfo(
    val replyCount: Int,
    val faqCount: Int,
    val fixedFaq: String?,
) {
    /**
     * External viewers always show it; otherwise any reply, FAQ or non-blank fixed FAQ is
     * required.
     */
    fun shouldShowReplyAndFaq(): Boolean {
        return ShoppingLiveViewerSdkConfigsManager.isExternalViewer() ||
            hasFaq() || hasFixedFaq() || hasReply()
    }

    /**
     * Zero and negative counts both mean there are no replies.
     */
    fun hasReply() = replyCount > 0

    fun hasFaq() = faqCount > 0

    fun hasFixedFaq() = fixedFaq.isNotNullOrBlank
}
