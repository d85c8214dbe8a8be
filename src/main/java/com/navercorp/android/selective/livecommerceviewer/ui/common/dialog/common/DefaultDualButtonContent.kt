package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils

/**
 * A [DualButtonDialogContent] that is configured with a single text and listener.
 */
class DefaultDualButtonContent(
    dialog: InsertDialog? = null,
    positiveText: String? = null,
    positiveListener: ((View, InsertDialog) -> Unit)? = null,
) : DualButtonDialogContent(
    dialog,
    positiveText,
    null,
    positiveListener
) {
    /**
     * Constructor that accepts a string resource ID for the button text.
     *
     * @param dialog The dialog instance that contains this content
     * @param positiveTextRes The string resource ID for the button text
     * @param positiveListener The callback for when the button is clicked
     */
    constructor(
        dialog: InsertDialog,
        positiveTextRes: Int,
        positiveListener: ((View, InsertDialog) -> Unit)?,
    ) : this(dialog, ResourceUtils.getString(positiveTextRes), positiveListener)
}
