/*
 * Binds one chosen option entry with a name, an editable quantity, a total price, minus and plus
 * buttons and a remove button. bind fills the views from data, shows the remove button according
 * to isRemovable, and then attaches the listeners. Those listeners send data.optionId with a new
 * quantity to onQuantityChanged, or the optionId alone to onGroupSelected. Each listener uses the
 * optionId captured at this bind.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.inputmethod.EditorInfo
import app.zaltania.option.ProductOptionCompleteInfo
import app.zaltania.option.buildOptionDisplayText
import app.zaltania.option.calculateTotalPrice
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.filterAlphanumeric
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatWithCommas
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideKeyboard
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import logging.Logger
import resources.ChatStrings
import databinding.QuantityBinding

class QuantityViewHolder2(
    private val binding: QuantityBinding
) : OptionItemViewHolder(binding) {

    override fun bind(
        data: ProductOptionCompleteInfo,
        onGroupSelected: ((List<Long>) -> Unit)?,
        onQuantityChanged: ((List<Long>, Int) -> Unit)?,
    ) {
        bindQuantity(data)
        bindRemoveButton(data)
        bindListeners(
            onQuantityChanged = onQuantityChanged,
            data = data,
            onGroupSelected = onGroupSelected,
        )
    }

    private fun bindQuantity(data: ProductOptionCompleteInfo) {
        // The total price comes from calculateTotalPrice on the bound data and is placed into
        // quantityPriceFormat with comma grouping.
        val totalPrice = data.calculateTotalPrice()

        binding.tvOptionName.transformationMethod = NoTransformation
        binding.tvOptionName.text = data.buildOptionDisplayText()
        // The quantity is written with grouping separators, so 1234 shows as 1,234 in a locale
        // that groups with commas; for that reason the focus listener filters the text before
        // parsing it.
        binding.etQuantity.setText(String.format("%,d", data.quantity))

        binding.tvTotalPrice.text = ResourceUtils.getString(
            ChatStrings.StringResIds.quantityPriceFormat,
            totalPrice.formatWithCommas()
        )
    }

    private fun bindListeners(
        onQuantityChanged: ((List<Long>, Int) -> Unit)?,
        data: ProductOptionCompleteInfo,
        onGroupSelected: ((List<Long>) -> Unit)?,
    ) {
        // A quantity typed into the field is sent only when the field loses focus. The text goes
        // through filterAlphanumeric and then toIntOrNull, so empty or non-numeric input, or a
        // value beyond Int range such as 12345678901, is sent as 0 rather than skipped.
        binding.etQuantity.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                try {
                    onQuantityChanged?.invoke(
                        data.optionId,
                        (binding.etQuantity.text?.toString().filterAlphanumeric().toIntOrNull()) ?: 0,
                    )
                } catch (e: NumberFormatException) {
                    Logger.warn(
                        TAG,
                        TAG + " > bindingListener > input:${binding.etQuantity.text.toString()} is not Number",
                        e
                    )
                }
            }
        }

        // Done hides the keyboard and consumes the action. Every other action returns false, so
        // the field's default handling still runs.
        binding.etQuantity.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    binding.etQuantity.hideKeyboard()
                    true
                }
                else -> {
                    false
                }
            }
        }

        // Sends quantity minus one with no lower bound here, so 1 produces 0 and 0 produces
        // -1; range checks belong to the receiver.
        binding.ivMinus.setClickListener {
            onQuantityChanged?.invoke(
                data.optionId,
                data.quantity - 1,
            )
        }

        // Uses the bound quantity, not the field text, so repeated taps before a rebind all
        // send the same value.
        binding.ivPlus.setClickListener {
            onQuantityChanged?.invoke(
                data.optionId,
                data.quantity + 1
            )
        }

        // Tapping ivCloe reports only the optionId to onGroupSelected; no quantity is sent.
        binding.ivCloe.setClickListener {
            onGroupSelected?.invoke(
                data.optionId,
            )
        }
    }

    private fun bindRemoveButton(data: ProductOptionCompleteInfo) {
        // Visibility is set on every bind, so a recycled row shows ivCloe only if this entry's
        // isRemovable is true.
        binding.ivCloe.setVisible(data.isRemovable)
    }

    companion object {
        /**
         * Log tag used by the focus listener's warning.
         */
        private val TAG = QuantityViewHolder2::class.java.simpleName
    }

}
