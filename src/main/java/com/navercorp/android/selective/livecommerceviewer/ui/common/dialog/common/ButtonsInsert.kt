/*
 * Builds the bottom button row of an InsertDialog: bind shows or hides the positive and negative
 * buttons, the top border and the padding spaces, wires the clicks and gives both buttons the
 * accessibility button role. Clicks go through the dialog set in the constructor or by
 * attachDialog, and do nothing while it is null. showTopBorder and showPadding are read only
 * inside bind, so updateTopBorder and updatePadding must be called before the view is created to
 * take effect.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import android.view.LayoutInflater
import android.view.View
import android.widget.Space
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.R

/**
 * 다이얼로그 하단에 배치되는 Positive/Negative Button.
 */
open class ButtonsInsert(
    private var dialog: InsertDialog? = null,
    private val positiveText: String? = null,
    protected val negativeText: String? = null,
    protected val negativeListener: ((View, InsertDialog) -> Unit)? = null,
    protected val positiveListener: ((View, InsertDialog) -> Unit)? = null,
    protected val positiveHidden: Boolean = false,
    protected val dismissOnClick: Boolean = true,
) : DialogInsert {

    protected var showTopBorder = true
    protected var showPadding = false

    override fun getLayoutId() = R.layout.buttons_insert

    override fun bind(rootView: View, inflater: LayoutInflater) {
        rootView.findViewById<TextView>(R.id.tv_positive_btn)?.apply {
            setVisible(isPositiveVisible())
            // A null or blank positiveText falls back to the defaultPositiveText string resource.
            text = getPositiveText()
            setOnClickListener(::onPositiveClick)
        }

        rootView.findViewById<TextView>(R.id.tv_negative_btn)?.apply {
            setVisible(hasNegativeText())
            // The text is set even when the button is hidden; the button shows only when
            // negativeText is non-blank.
            text = negativeText
            setOnClickListener(::onNegativeClick)
        }

        rootView.findViewById<View>(R.id.view_top_border)?.apply {
            setVisible(showTopBorder)
        }

        rootView.findViewById<Space>(R.id.space_button_top_padding)?.apply {
            setVisible(showPadding)
        }

        rootView.findViewById<Space>(R.id.space_button_bottom_padding)?.apply {
            setVisible(showPadding)
        }

        // Runs after visibility is set, so hidden buttons also get the button role.
        styleButtons(view = rootView)
    }

    private fun styleButtons(view: View) {

        view.findViewById<TextView>(R.id.tv_positive_btn)?.let {
            AccessibilityUtils.setAccessibility(it, AccessibilityRole.BUTTON)
        }

        view.findViewById<TextView>(R.id.tv_negative_btn)?.let {
            AccessibilityUtils.setAccessibility(it, AccessibilityRole.BUTTON)
        }
    }

    protected fun getPositiveText() = positiveText.takeUnless { it.isNullOrBlank() }
        ?: ResourceUtils.getString(R.string.defaultPositiveText)

    /**
     * Dismisses the dialog after the negative listener on every click, whatever dismissOnClick is.
     */
    protected fun onNegativeClick(view: View) {
        dialog?.let { dialog ->
            this.negativeListener?.invoke(view, dialog)
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * With dismissOnClick false the dialog stays open and stays in DialogHelper.shownDialogs, and
     * the listener still receives it.
     */
    protected fun onPositiveClick(view: View) {
        dialog?.let { dialog ->
            // A dialog that this click closes no longer counts as on screen for what the click starts.
            if (dismissOnClick) DialogHelper.shownDialogs -= dialog
            this.positiveListener?.invoke(view, dialog)
            if (dismissOnClick) {
                dialog.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Needed when no dialog was passed to the constructor; until it is called, neither button
     * reacts to clicks.
     */
    fun attachDialog(dialog: InsertDialog) {
        this.dialog = dialog
    }

    protected fun hasNegativeText(): Boolean {
        return negativeText.isNullOrBlank().not()
    }

    protected fun isPositiveVisible(): Boolean {
        return positiveHidden.not()
    }

    protected fun isTopBorderVisible(): Boolean {
        return showTopBorder
    }

    /**
     * Affects only later bind calls; a view that is already bound is not updated.
     */
    fun updateTopBorder(visible: Boolean) {
        showTopBorder = visible
    }

    fun updatePadding(visible: Boolean) {
        showPadding = visible
    }

}
