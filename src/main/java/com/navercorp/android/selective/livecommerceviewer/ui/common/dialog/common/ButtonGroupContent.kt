package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import res.R

/**
 * A container for dialog buttons that arranges them in a group.
 *
 * @property buttons The list of buttons to display in the group
 */
class ButtonGroupContent : DialogInsert {
    
    /**
     * Buttons keep the order they were given; that order is the order they are inflated in.
     */
    val buttons = mutableListOf<ButtonsInsert>()

    /**
     * Constructor that accepts a variable number of button components.
     *
     * @param _buttonsList The button components to add to the group
     */
    constructor(vararg _buttonsList: ButtonsInsert) {
        for (button in _buttonsList) {
            buttons.add(button)
        }
    }

    /**
     * Constructor that accepts a list of button components.
     *
     * @param _buttonsList The button components to add to the group
     */
    constructor(_buttonsList: List<ButtonsInsert>) {
        for (button in _buttonsList) {
            buttons.add(button)
        }
    }

    /**
     * Gets the layout ID for the button group.
     *
     * @return The layout ID for the button group
     */
    override fun getLayoutId(): Int =
        R.layout.dialog_button_group

    /**
     * Binds the button group to the provided root view.
     *
     * @param rootView The root view of the button group
     * @param inflater The layout inflater to use for creating views
     */
    override fun bind(rootView: View, inflater: LayoutInflater) {
        val containerLayout = rootView.findViewById<LinearLayout>(R.id.ll_content) ?: return
        
        if (buttons.size >= 1) {
            // Only the first button is checked, since only it sits directly under the group's
            // border.
            if (buttons[0] is DualButtonDialogContent) {
                // In this case, no need to show top border because
                // DualButtonDialogContent shows top border by itself
                rootView.findViewById<View>(R.id.view_top_border)!!.hide()
            }
        }
        // Add each button to the container
        buttons.forEach { button ->
            button.updateTopBorder(false)
            // The top border flag is cleared before inflation so no child draws its own border
            // inside the group.
            button.createView(inflater, containerLayout)
        }
    }
}
