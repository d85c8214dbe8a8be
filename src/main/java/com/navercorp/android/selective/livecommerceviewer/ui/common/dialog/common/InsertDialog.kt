/*
 * Builder gathers the settings. build creates the dialog and fills its inserts list in a fixed
 * order: icon, header title, channel header, secondary text, title and message, custom view, check
 * options, and buttons last. onCreateView stacks the inserts' views vertically in that order,
 * adding icon spacing and optionally removing the channel header's icon. While started, the dialog
 * is listed in DialogHelper.shownDialogs. items reads the checked options back from the option
 * insert built by build.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.R

/**
 * The viewer's dialog: the inserts that [Builder] puts together (icon, header, texts, check
 * options, buttons), stacked from top to bottom.
 */
class InsertDialog : DialogFragment() {

    /**
     * Filled by Builder.build, before the view is created.
     */
    private val inserts = mutableListOf<DialogInsert>()
    private var options: CheckboxOptionsContent? = null
    /**
     * Bottom padding under the icon in dp, converted to pixels when the view is created; for
     * example, 12 becomes 12.dpToPx().
     */
    private var iconSpacingDp = 0
    private var channelInfoIcon = true

    /** The checked options; null when the dialog has none. */
    val items: List<DialogItem>?
        get() = options?.getCheckedOptions()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Each insert attaches its own view to this layout, as CustomInsert shows; the
            // returned view is used only for the padding and header changes below.
            inserts.forEach { insert ->
                val view = insert.createView(inflater, this)
                // Only the bottom edge gets the spacing, and the other edges are set to 0.
                if (insert is ImageInsert) view?.setPadding(0, 0, 0, iconSpacingDp.dpToPx())
                if (insert is ChannelHeaderContent && !channelInfoIcon) {
                    // Clears every compound drawable of the header text when the builder asked for
                    // no info icon.
                    view?.findViewById<TextView>(R.id.headerTextView)?.setCompoundDrawablesRelative(null, null, null, null)
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Added on start and removed on stop, so the set holds exactly the dialogs currently
        // started.
        DialogHelper.shownDialogs += this
    }

    override fun onStop() {
        DialogHelper.shownDialogs -= this
        super.onStop()
    }

    /**
     * Shows under the fixed TAG, so the dialog can be looked up by that tag.
     */
    fun show(manager: FragmentManager) = show(manager, TAG)

    class Builder {

        enum class ItemType { DEFAULT, CHANNEL }

        enum class SelectMode { SINGLE_SELECT, MULTI_SELECT }

        /** SINGLE: one button; DOUBLE and SINGLE_CLOSE: positive and negative; SINGLE_CONTAINED_CLOSE: a contained positive over a close; STACK_CLOSE: the added button items over a close. */
        enum class ButtonLayout { SINGLE, SINGLE_CLOSE, SINGLE_CONTAINED_CLOSE, DOUBLE, STACK_CLOSE }

        private class Button(val text: String?, val dismissOnClick: Boolean, val listener: ((View, InsertDialog) -> Unit)?)

        private var itemType = ItemType.DEFAULT
        private var primaryText: String? = null
        private var secondaryText: String? = null
        // No-op by default, so a CHANNEL header without addChannelItem does nothing on click.
        private var onChannelClick: (InsertDialog) -> Unit = {}
        private var channelInfoIcon = true
        private var headerTitle: String? = null
        private var title: String? = null
        private var message: String? = null
        @DrawableRes
        private var iconRes = 0
        private var iconSpacingDp = 0
        private var selectMode = SelectMode.SINGLE_SELECT
        // Each pair is an option's text and its initial checked state; the text also serves as the
        // option's key.
        private val options = mutableListOf<Pair<String, Boolean>>()
        private var optionCallback: ((Boolean, Int) -> Unit)? = null
        private var checkable = true
        private var buttonLayout = ButtonLayout.SINGLE
        private var positive: Button? = null
        private var negative: Button? = null
        private val buttonItems = mutableListOf<ButtonsInsert>()
        private var viewFactory: ((LayoutInflater, ViewGroup) -> View)? = null

        fun setItemType(type: ItemType) = apply { itemType = type }

        /** The channel's name, in the channel header. */
        fun setPrimaryText(text: String) = apply { primaryText = text }

        /** A subtitle under the header. */
        fun setSecondaryText(text: String?) = apply { secondaryText = text }

        /** The channel header's click; [useInfoIcon] keeps the header's link icon. */
        fun addChannelItem(useInfoIcon: Boolean = true, onClick: (InsertDialog) -> Unit) = apply {
            channelInfoIcon = useInfoIcon
            onChannelClick = onClick
        }

        /** The header's title. */
        fun setTitleRes(@StringRes titleRes: Int) = apply { headerTitle = ResourceUtils.getString(titleRes) }

        // A null message leaves an earlier message in place; for example, setMessage("m") then
        // setTitle("t") keeps "m". Only setMessage(null) clears it.
        fun setTitle(title: String?, message: String? = null) = apply {
            this.title = title
            if (message != null) this.message = message
        }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setIcon(@DrawableRes iconRes: Int, spacingDp: Int = 0) = apply {
            this.iconRes = iconRes
            iconSpacingDp = spacingDp
        }

        /** A content view of the caller's own, under the texts. */
        fun setViewFactory(factory: (LayoutInflater, ViewGroup) -> View) = apply { viewFactory = factory }

        fun setSelectMode(mode: SelectMode) = apply { selectMode = mode }

        // Options keep the order in which they were added, and that position is the index given to
        // the option callback.
        fun addCheckItem(text: String, checked: Boolean) = apply { options += text to checked }

        fun addItem(text: String) = addCheckItem(text, false)

        /** Told (checked, index) when the user checks or unchecks an option. */
        fun setOptionCallback(callback: ((Boolean, Int) -> Unit)?) = apply { optionCallback = callback }

        /** Without it the options are not offered. */
        fun setCheckable(checkable: Boolean) = apply { this.checkable = checkable }

        fun setButtonLayout(layout: ButtonLayout) = apply { buttonLayout = layout }

        /** Without a text the button says [R.string.defaultPositiveText]. */
        fun setPositiveButton(
            text: String? = null,
            dismissOnClick: Boolean = true,
            onClickListener: ((View, InsertDialog) -> Unit)? = null,
        ) = apply { positive = Button(text, dismissOnClick, onClickListener) }

        // The string is resolved when this is called, not when the dialog is built.
        fun setPositiveButton(
            @StringRes textRes: Int,
            dismissOnClick: Boolean = true,
            onClickListener: ((View, InsertDialog) -> Unit)? = null,
        ) = setPositiveButton(ResourceUtils.getString(textRes), dismissOnClick, onClickListener)

        /** The negative (close) button; it always dismisses the dialog. */
        fun setNegativeButton(text: String?, onClickListener: ((View, InsertDialog) -> Unit)? = null) =
            apply { negative = Button(text, true, onClickListener) }

        fun setNegativeButton(@StringRes textRes: Int, onClickListener: ((View, InsertDialog) -> Unit)? = null) =
            setNegativeButton(ResourceUtils.getString(textRes), onClickListener)

        /** The default negative button: [R.string.dialog_cancel] unless a text is set, told by [onClickListener]. */
        fun applyDefaults(onClickListener: ((View, InsertDialog) -> Unit)? = null) =
            setNegativeButton(negative?.text ?: ResourceUtils.getString(R.string.dialog_cancel), onClickListener ?: negative?.listener)

        /** A button of the STACK_CLOSE layout, with an icon before its label. */
        fun addButtonItem(
            label: String,
            @DrawableRes leftIcon: Int,
            @ColorRes foregroundColor: Int,
            onClickListener: (View, InsertDialog) -> Unit,
            autoDismiss: Boolean,
        ) = apply {
            // These buttons are used only by the STACK_CLOSE layout, and their dialog is attached
            // in buttons().
            buttonItems += DualButtonDialogContent(
                positiveText = label,
                positiveListener = onClickListener,
                dismissOnClick = autoDismiss,
                textColorRes = foregroundColor,
            ).apply { setIconResources(leftIcon, R.dimen.dialog_button_icon_padding) }
        }

        // Returns a new dialog on each call, with inserts added in the order that onCreateView
        // stacks them.
        fun build(): InsertDialog {
            val dialog = InsertDialog()
            dialog.iconSpacingDp = iconSpacingDp
            dialog.channelInfoIcon = channelInfoIcon
            val inserts = dialog.inserts
            if (iconRes != 0) inserts += ImageInsert(iconRes)
            headerTitle?.let { inserts += TitleContent(it) }
            if (itemType == ItemType.CHANNEL) {
                // An unset primary text shows as an empty header title.
                inserts += ChannelHeaderContent(dialog, title = primaryText.orEmpty(), onClickChannelHeader = onChannelClick)
            }
            secondaryText?.let { inserts += TextInsert(null, it) }
            // One text insert carries both title and message; either may be null, but not both.
            if (title != null || message != null) inserts += TextInsert(title, message)
            viewFactory?.let { inserts += CustomInsert(it) }
            // The options always show (a positive button reads them); unless checkable they can't be changed.
            if (options.isNotEmpty()) {
                inserts += CheckboxOptionsContent(options).also { content ->
                    dialog.options = content
                    content.isCheckable = checkable
                    content.setOnOptionChecked { checked, index ->
                        if (checked && selectMode == SelectMode.SINGLE_SELECT) {
                            content.getCheckedOptions().filter { it.key != options[index].first }.forEach { it.isChecked = false }
                        }
                        optionCallback?.invoke(checked, index)
                    }
                }
            }
            // Buttons always come last, below every other insert.
            inserts += buttons(dialog)
            return dialog
        }

        private fun buttons(dialog: InsertDialog): DialogInsert {
            val positive = positive
            val negative = negative
            // Without a positive button the insert dismisses on click.
            val dismissOnClick = positive?.dismissOnClick ?: true
            return when (buttonLayout) {
                // This layout ignores the negative button.
                ButtonLayout.SINGLE -> ButtonsInsert(dialog, positive?.text, positiveListener = positive?.listener, dismissOnClick = dismissOnClick)
                ButtonLayout.SINGLE_CONTAINED_CLOSE -> DualButtonDialogContent(
                    dialog, positive?.text, negative?.text, positive?.listener, negative?.listener, dismissOnClick,
                )
                ButtonLayout.STACK_CLOSE -> {
                    buttonItems.forEach { it.attachDialog(dialog) }
                    // The close row is a ButtonsInsert with its positive button hidden, so any
                    // positive button set through setPositiveButton is ignored in this layout.
                    ButtonGroupContent(buttonItems + ButtonsInsert(dialog, null, negative?.text, negative?.listener, positiveHidden = true))
                }
                // These two layouts are built the same way, with both positive and negative text
                // and listeners.
                ButtonLayout.SINGLE_CLOSE, ButtonLayout.DOUBLE ->
                    ButtonsInsert(dialog, positive?.text, negative?.text, negative?.listener, positive?.listener, dismissOnClick = dismissOnClick)
            }
        }
    }

    /** A view that the caller's factory makes. */
    private class CustomInsert(private val factory: (LayoutInflater, ViewGroup) -> View) : ContentInsert {
        /**
         * The view comes from the factory, so no layout id is given and no binding is done.
         */
        override fun getLayoutId() = 0

        override fun bind(rootView: View, inflater: LayoutInflater) = Unit

        /**
         * Adds the made view to the container itself, as onCreateView expects of every insert.
         */
        override fun createView(inflater: LayoutInflater, container: ViewGroup): View =
            factory(inflater, container).also { container.addView(it) }
    }

    companion object {
        const val TAG = "InsertDialog"
    }
}
