/*
 * Binds one quantity row of a selected option. The text field shows the current quantity. Minus,
 * plus and losing focus each report a new quantity through onQuantityChanged, together with the
 * item's optionId. The Done key only hides the keyboard, and the value is sent when focus leaves
 * the field. The listener bodies live in the companion object and receive the holder as a
 * parameter.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.zaltania.option.ProductOptionCompleteInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.filterAlphanumeric
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideKeyboard
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener
import logging.Logger
import databinding.ItemQuantityBinding

class QuantityViewHolder(
    private val binding: ItemQuantityBinding
) : OptionItemViewHolder(binding) {

    override fun bind(
        item: ProductOptionCompleteInfo,
        onOptionSelected: ((List<Long>) -> Unit)?,
        onQuantityChanged: ((List<Long>, Int) -> Unit)?
    ) {
        bindQuantity(item)
        setListeners(onQuantityChanged, item)
    }

    private fun bindQuantity(item: ProductOptionCompleteInfo) {
        // The %,d format adds grouping separators for the default locale. For example, 1234
        // becomes "1,234" where the separator is a comma.
        binding.etQuantity.setText(String.format("%,d", item.quantity))
    }

    private fun setListeners(
        onQuantityChanged: ((List<Long>, Int) -> Unit)?,
        item: ProductOptionCompleteInfo
    ) {
        // The holder is captured before the lambdas so that the companion handlers can reach this
        // holder's binding.
        val quantityHolder = this
        binding.etQuantity.setOnFocusChangeListener { view, hasFocus ->
            onQuantityFocusChanged(quantityHolder, onQuantityChanged, item, view, hasFocus)
        }

        binding.etQuantity.setOnEditorActionListener { view, actionId, event ->
            onQuantityEditorAction(quantityHolder, view, actionId, event)
        }

        binding.ivMinus.setClickListener {
            // Sends the quantity minus one, so 3 gives 2. No bounds are applied here, so any range
            // check belongs to the callback.
            onQuantityChanged?.invoke(item.optionId, item.quantity - 1)
        }

        binding.ivPlus.setClickListener {
            onQuantityChanged?.invoke(item.optionId, item.quantity + 1)
        }
    }

    companion object {
        private val TAG: String = QuantityViewHolder::class.java.simpleName

        private fun onQuantityFocusChanged(
            holder: QuantityViewHolder,
            onQuantityChanged: ((List<Long>, Int) -> Unit)?,
            item: ProductOptionCompleteInfo,
            view: View,
            hasFocus: Boolean
        ) {
            if (!hasFocus) {
                try {
                    // The text is passed through filterAlphanumeric and then parsed. Anything that
                    // still isn't an Int, including empty text, becomes 0 and is reported as 0.
                    val quantity = holder.binding.etQuantity.text?.toString().filterAlphanumeric().toIntOrNull() ?: 0
                    onQuantityChanged?.invoke(item.optionId, quantity)
                } catch (e: NumberFormatException) {
                    Logger.error(TAG, "$TAG > bindingListener > input:${holder.binding.etQuantity.text} is not Number", e)
                }
            }
        }

        private fun onQuantityEditorAction(
            holder: QuantityViewHolder,
            view: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // Returning true for Done consumes the action. Other actions return false and keep
            // their default handling.
            return when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    holder.binding.etQuantity.hideKeyboard()
                    true
                }
                else -> false
            }
        }
    }
}
