package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextStyle
import res.R

/**
 * A component that displays a title in the dialog header.
 *
 * @property title The title text to display
 */
class TitleContent(private val title: String) : DividerInsert {

    /**
     * Binds the component to the provided root view.
     *
     * @param rootView The root view of the component
     * @param inflater The layout inflater to use for creating views
     */
    override fun bind(rootView: View, inflater: LayoutInflater) {
        // Without a header text view in the layout, binding does nothing.
        rootView.findViewById<TextView>(R.id.headerTextView)?.apply {
            text = title
            setTextStyle(R.style.semibold_small_medium)
            // Letter spacing comes from the shared UI config, so it matches the channel header
            // title.
            letterSpacing = ShoppingLiveViewerSdkUiConfigsManager.dialogHeaderLetterSpacing
        }
    }

    /**
     * Gets the layout ID for the component.
     *
     * @return The layout ID for the component
     */
    override fun getLayoutId(): Int =
        R.layout.dialog_header_title
}
