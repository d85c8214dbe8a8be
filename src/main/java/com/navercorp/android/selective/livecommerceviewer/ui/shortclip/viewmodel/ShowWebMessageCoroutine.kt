package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.data.common.model.MessagePopupType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebMessageInfo

/**
 * Only non-alert messages reach handleWebMessage; ALERT messages are dropped here without being
 * shown.
 */
internal fun CalreDexViewerShortClipViewModel.showWebMessageCoroutine(
    message: WebMessageInfo
) {
    // Alert messages are not handled here; any other type (or none) is
    if (message.type != MessagePopupType.ALERT) {
        handleWebMessage(message)
    }
}
