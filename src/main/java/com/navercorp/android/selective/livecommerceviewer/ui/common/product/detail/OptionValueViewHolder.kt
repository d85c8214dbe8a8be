/*
 * Binds one option value as a text view that shows displayText, is disabled whenever the value is,
 * and reports clicks.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import androidx.recyclerview.widget.RecyclerView
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.displayText
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener
import databinding.OptionValueBinding

class OptionValueViewHolder(
    private val binding: OptionValueBinding,
) : RecyclerView.ViewHolder(binding.root) {

    private fun bindText(data: DisplayOptionItemInfo) {
        // The transformation and the enabled state are reset on every bind, so a recycled row
        // never keeps the previous value's state.
        binding.tvOptions.transformationMethod = NoTransformation
        binding.tvOptions.text = data.displayText
        binding.tvOptions.isEnabled = data.isEnabled
    }

    fun bind(
        data: DisplayOptionItemInfo,
        onItemClick: ((DisplayOptionItemInfo) -> Unit)? = null,
    ) {
        bindText(data)
        bindClickListener(
            onItemClick = onItemClick,
            data = data,
        )

    }

    private fun bindClickListener(
        onItemClick: ((DisplayOptionItemInfo) -> Unit)?,
        data: DisplayOptionItemInfo,
    ) {
        // The listener is on tvOptions rather than the root. Because copy leaves the bound item
        // unchanged, only the callback's receiver sees isSelected as true.
        binding.tvOptions.setClickListener {
            // The clicked item is passed on marked as selected
            onItemClick?.invoke(data.copy(isSelected = true))
        }
    }

}
