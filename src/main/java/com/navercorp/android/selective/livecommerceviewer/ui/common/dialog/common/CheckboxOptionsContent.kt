package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import res.R

/**
 * A dialog content component that displays a list of checkboxes.
 *
 * @property options The list of checkboxes to display
 * @property optionViews The list of views representing the checkboxes
 * @property onOptionChecked The callback for when a checkbox is checked
 */
class CheckboxOptionsContent : HeaderInsert {
    
    /**
     * Each option pairs its label with its initial checked state; list order gives the index
     * passed to the callback.
     */
    private val options = mutableListOf<Pair<String, Boolean>>()
    private val optionViews = mutableListOf<DialogItem>()
    
    /**
     * The callback is read at bind time, so it must be set before binding to reach the items.
     */
    private var onOptionChecked: ((isChecked: Boolean, index: Int) -> Unit)? = null

    /** Whether the user may change the options; they show either way. */
    var isCheckable: Boolean = true

    /**
     * Constructor that accepts a variable number of option strings.
     *
     * @param _options The option strings to display, all initially unchecked
     */
    constructor(vararg _options: String) {
        for (option in _options) {
            this@CheckboxOptionsContent.options.add(Pair(option, false))
        }
    }

    /**
     * Constructor that accepts a list of options with their initial checked state.
     *
     * @param _options The options to display
     */
    constructor(_options: List<Pair<String, Boolean>>) {
        for (option in _options) {
            this@CheckboxOptionsContent.options.add(option)
        }
    }

    /**
     * Gets the layout ID for the checkbox options.
     *
     * @return The layout ID for the checkbox options
     */
    override fun getLayoutId(): Int =
        R.layout.dialog_header_checkbox_options

    /**
     * Binds the checkbox options to the provided root view.
     *
     * @param rootView The root view of the checkbox options
     * @param inflater The layout inflater to use for creating views
     */
    override fun bind(rootView: View, inflater: LayoutInflater) {
        val containerLayout = rootView.findViewById<LinearLayout>(R.id.ll_content) ?: return
        
        // Add each checkbox option to the layout
        options.forEachIndexed { index, (text, isChecked) ->
            DialogItem(text, onOptionChecked, index).also {
                // Views are appended on every bind, so binding twice leaves duplicates here and in
                // the checked list.
                optionViews.add(it)
                it.inflate(inflater, containerLayout)
                // The initial state is set after inflation so the item has a view to hold it.
                it.isChecked = isChecked
                it.isEnabled = isCheckable
            }
        }
    }

    /**
     * Gets the list of checked options.
     *
     * @return The list of [DialogItem] instances that are currently checked
     */
    fun getCheckedOptions(): List<DialogItem> {
        // Before binding this list is empty, so no options are reported as checked.
        return optionViews.filter { it.isChecked }
    }

    /**
     * Sets the callback for when a checkbox is checked.
     *
     * @param onChecked The callback for when a checkbox is checked
     */
    fun setOnOptionChecked(onChecked: ((isChecked: Boolean, index: Int) -> Unit)? = null) {
        this.onOptionChecked = onChecked
    }
}
