package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextStyle
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadAsBitmap
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import res.R

/**
 * A component that displays channel information in the dialog header.
 *
 * @property dialog The dialog instance that contains this content
 * @property imageUrl The URL of the channel image
 * @property title The title text of the channel
 * @property onClickChannelHeader The callback for when the header is clicked
 * @property dismissOnClick Whether the dialog should dismiss when the header is clicked
 */
class ChannelHeaderContent(
    private val dialog: InsertDialog,
    private val imageUrl: String = "",
    private val title: String = "",
    private val onClickChannelHeader: (InsertDialog) -> Unit = {},
    private val dismissOnClick: Boolean = false
) : DividerInsert {

    /**
     * Binds the component to the provided root view.
     *
     * @param rootView The root view of the component
     * @param inflater The layout inflater to use for creating views
     */
    override fun bind(rootView: View, inflater: LayoutInflater) {
        // Bind Channel Image
        if (imageUrl.isNotBlank()) {
            // A blank URL skips image loading, leaving whatever the layout shows by default.
            rootView.findViewById<AppCompatImageView>(R.id.channelThumbnail)?.let { imageView ->
                imageView.loadAsBitmap(
                    imageUrl.toThumbnailUrl(ThumbnailType.SQUARE_SMALL)
                )
            }
        }

        // Bind Channel Title
        rootView.findViewById<AppCompatTextView>(R.id.headerTextView)?.apply {
            text = title
            setTextStyle(R.style.semibold_small_medium)
            letterSpacing = ShoppingLiveViewerSdkUiConfigsManager.dialogHeaderLetterSpacing
            // With profile links disabled, the trailing drawables are removed so the title gives
            // no link cue.
            if (!ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileLinkShow) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
        }
        // Set up click listeners
        rootView.setThrottledClickListener {
            // The click is still registered but does nothing while profile links are disabled; the
            // callback and dismiss both sit behind this check.
            if (!ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileLinkShow) return@setThrottledClickListener
            onClickChannelHeader(dialog)
            if (dismissOnClick) {
                // Dismissal allows state loss, so it does not fail when the host state has already
                // been saved.
                dialog.dismissAllowingStateLoss()
            }
        }

        // Apply accessibility roles
        applyButtonStyle(rootView)
    }

    /**
     * Applies button style and accessibility role.
     *
     * @param view The view to apply the style to.
     */
    private fun applyButtonStyle(view: View) {
        // The whole header root gets the button role, matching the root-level click listener.
        AccessibilityUtils.setAccessibility(view, AccessibilityRole.BUTTON, R.string.sb_button)
    }

    /**
     * Gets the layout ID for the component.
     *
     * @return The layout ID for the component
     */
    override fun getLayoutId(): Int =
        R.layout.dialog_channel_header
}
