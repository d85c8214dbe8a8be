/*
 * Draws one option group row: a title, the selected value, a state icon, a required star and a
 * nested list of the group's values. bind runs three steps in order: bindGroup fills the nested
 * list and the texts, bindGroupVisibility shows or hides parts by the group's flags, and
 * bindClickListener reports row clicks. The divider decoration is built once per holder and reused
 * by every bind of that holder.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.hasSelectedOptionValue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.removeAllItemDecorations
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import resources.ChatStrings
import databinding.OptionGroupBinding

class OptionGroupViewHolder(
    private val binding: OptionGroupBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Created once with the list's context. The drawable is set only when the resource resolves;
     * otherwise DividerItemDecoration keeps the divider it loaded itself.
     */
    private val dividerDecoration: DividerItemDecoration =
        DividerItemDecoration(
            binding.rvOptionList.context,
            DividerItemDecoration.VERTICAL,
        ).apply {
            ContextCompat.getDrawable(
                binding.rvOptionList.context,
                ChatStrings.DrawableResIds.optionDivider
            )?.let {
                setDrawable(
                    it
                )
            }
        }

    /**
     * Called from OptionGroupAdapter.onBindViewHolder. Both callbacks default to null, and in that
     * case clicks are ignored, because each one is invoked with a safe call.
     */
    fun bind(
        optionGroupInfo: DisplayOptionGroupInfo,
        onOptionValueClick: ((DisplayOptionItemInfo) -> Unit)? = null,
        onGroupClick: ((Int) -> Unit)? = null,
    ) {
        bindGroup(
            group = optionGroupInfo,
            onOptionValueClick = onOptionValueClick,
        )
        bindGroupVisibility(optionGroupInfo)
        bindClickListener(
            onGroupClick = onGroupClick,
            group = optionGroupInfo,
        )
    }

    private fun bindGroup(
        group: DisplayOptionGroupInfo,
        onOptionValueClick: ((DisplayOptionItemInfo) -> Unit)?,
    ) {
        // With an empty item list the adapter is detached, so a recycled holder does not keep
        // the previous group's adapter and items in the list.
        if (group.optionItems.isNotEmpty()) {

            // A new OptionValueAdapter is made on every bind, so the value list starts from this
            // group's items with no diffing against the items of the group bound before.
            val optionValueAdapter = OptionValueAdapter(
                onItemClick = onOptionValueClick,
            ).also {
                binding.rvOptionList.adapter = it
            }

            optionValueAdapter.submitList(group.optionItems)
        } else {
            binding.rvOptionList.adapter = null
        }

        /** ItemAnimator 해제 */
        binding.rvOptionList.itemAnimator = null

        // Clearing all decorations first keeps exactly one divider decoration on the list, however
        // many times the holder is rebound; without it, each rebind would stack another divider.
        binding.rvOptionList.run {
            removeAllItemDecorations()
            addItemDecoration(dividerDecoration)
        }

        binding.ivOptionState.setImageDrawable(
            resolveIcon(
                group = group,
            )
        )
        binding.tvOptionTitle.text = group.title
        binding.tvSelectedValue.text = group.selectedOptionValue
        binding.tvOptionTitle.isEnabled = group.isEnable
        // The enabled and selected states are written to the root on every bind, so a recycled row
        // does not keep the previous group's states.
        binding.root.isEnabled = group.isEnable
        binding.root.isSelected = group.isSelected
    }

    private fun bindGroupVisibility(group: DisplayOptionGroupInfo) {
        // groupOptionList is shown only while the group is selected, and the required-value group
        // only when hasSelectedOptionValue returns true; the star follows isRequiredOption alone.
        binding.groupOptionList.setVisible(group.isSelected)
        binding.groupRequiredValue.setVisible(group.hasSelectedOptionValue())
        binding.ivOptionStarMark.setVisible(group.isRequiredOption)
    }

    private fun resolveIcon(
        group: DisplayOptionGroupInfo,
    ): Drawable? {
        // Disabled takes precedence over selected. A group with isEnable false and isSelected true
        // gets optionDisabled, an enabled but unselected group gets optionUnselected, and only an
        // enabled, selected group gets optionSelected.
        val drawableResId = when {
            !group.isEnable -> ChatStrings.DrawableResIds.optionDisabled
            !group.isSelected -> ChatStrings.DrawableResIds.optionUnselected
            else -> ChatStrings.DrawableResIds.optionSelected
        }

        return ContextCompat.getDrawable(
            binding.ivOptionState.context,
            drawableResId,
        )
    }

    private fun bindClickListener(
        onGroupClick: ((Int) -> Unit)?,
        group: DisplayOptionGroupInfo,
    ) {
        binding.root.setClickListener {
            // Reports the group's regOrder, not the adapter position, so callers receive that
            // value even after the list is reordered or diffed.
            onGroupClick?.invoke(group.regOrder)
        }
    }
}
