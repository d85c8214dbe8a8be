package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dimenToPixelSize
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import res.R

/**
 * A dialog content component that displays two buttons (positive and negative).
 *
 * @property backgroundRes Optional background resource for the positive button area
 * @property textColorRes Optional text color resource for the positive button
 */
open class DualButtonDialogContent(
    dialog: InsertDialog? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    positiveListener: ((View, InsertDialog) -> Unit)? = null,
    negativeListener: ((View, InsertDialog) -> Unit)? = null,
    dismissOnClick: Boolean = false,
    @DrawableRes private val backgroundRes: Int? = null,
    @ColorRes private val textColorRes: Int? = null
) : ButtonsInsert(
    dialog,
    positiveText,
    negativeText,
    negativeListener = negativeListener,
    positiveListener = positiveListener,
    dismissOnClick = dismissOnClick
) {
    @DrawableRes
    private var positiveIconRes: Int? = null

    @DrawableRes
    private var iconPaddingRes: Int? = null

    /**
     * Sets icon resources for the positive button.
     *
     * @param iconRes The drawable resource ID for the icon
     * @param paddingRes The resource ID for the padding between icon and text
     */
    fun setIconResources(@DrawableRes iconRes: Int?, paddingRes: Int?) {
        positiveIconRes = iconRes
        iconPaddingRes = paddingRes
    }

    /**
     * Binds the dialog content to the provided root view.
     *
     * @param rootView The root view of the dialog content
     * @param inflater The layout inflater to use for creating views
     */
    override fun bind(rootView: View, inflater: LayoutInflater) {
        // Configure positive button
        val positiveButton = rootView.findViewById<TextView>(R.id.tv_positive_btn)
        // The button lookup may return null, so every step on it is skipped when the layout lacks
        // it.
        if (positiveButton != null) {
            val iconRes = positiveIconRes
            val paddingRes = iconPaddingRes

            // The icon is applied only when both icon and padding are set; a single value leaves
            // the button without an icon.
            if (iconRes != null && paddingRes != null) {
                // Set the icon on the start side
                positiveButton.setCompoundDrawablesWithIntrinsicBounds(
                    iconRes, 0, 0,0
                )

                // The padding resource is resolved to whole pixels before use as the drawable gap.
                val paddingPx = dimenToPixelSize(paddingRes)

                // Set the padding between icon and text
                positiveButton.compoundDrawablePadding = paddingPx
            }
            // Visibility and text always come from the base class state, with or without an icon.
            positiveButton.setVisible(isPositiveVisible())
            positiveButton.text = getPositiveText()
        }
        val backgroundButton = rootView.findViewById<FrameLayout>(R.id.backgroundSingleButton)
        // The click goes on the background frame rather than the text, so the whole area answers
        // as the positive action.
        backgroundButton?.setOnClickListener(this::onPositiveClick)
        if(backgroundRes!=null){
            rootView.findViewById<FrameLayout>(R.id.backgroundSingleButton)?.setBackgroundResource(backgroundRes)
        }

        if(textColorRes!=null) {
            // This lookup has no null check, unlike the others, so a layout without this view
            // fails here when a text colour is given.
            rootView.findViewById<TextView>(R.id.tv_positive_btn)!!.setTextColorRes(textColorRes)
        }

        // Configure negative button
        rootView.findViewById<TextView>(R.id.tv_negative_btn)?.apply {
            // The negative button is shown only when negative text exists.
            setVisible(hasNegativeText())
            text = negativeText
            setOnClickListener(this@DualButtonDialogContent::onNegativeClick)
        }

        // Configure UI elements
        rootView.findViewById<View>(R.id.view_top_border)?.setVisible(isTopBorderVisible())
        // Top and bottom spacers share one flag, so they are always shown or hidden together.
        rootView.findViewById<Space>(R.id.space_button_top_padding)?.setVisible(showPadding)
        rootView.findViewById<Space>(R.id.space_button_bottom_padding)?.setVisible(showPadding)

        // Apply accessibility roles
        styleButtons(rootView)
    }

    /**
     * Styles the buttons with proper accessibility roles.
     *
     * @param rootView The root view of the dialog content
     */
    private fun styleButtons(rootView: View) {
        // Roles are applied after binding so they cover the final state of both buttons.
        rootView.findViewById<TextView>(R.id.tv_positive_btn)?.let {
            AccessibilityUtils.setAccessibility(it, AccessibilityRole.BUTTON)
        }

        rootView.findViewById<TextView>(R.id.tv_negative_btn)?.let {
            AccessibilityUtils.setAccessibility(it, AccessibilityRole.BUTTON)
        }
    }

    /**
     * Gets the layout ID for the dialog content.
     *
     * @return The layout ID for the dialog content
     */
    override fun getLayoutId(): Int =
        R.layout.dialog_dual_button
}
