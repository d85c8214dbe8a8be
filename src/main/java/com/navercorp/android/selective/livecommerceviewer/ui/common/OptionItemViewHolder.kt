/*
 * Binds an option row: the title with an optional end drawable, and a description shown only when
 * non-empty. Row height depends on the description, and the check icon and selected state follow
 * the item's flag.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import res.R

/**
 * 옵션 아이템 뷰 홀더: 텍스트, 부제목, 선택 이미지 표시
 */
internal class OptionItemViewHolder(view: View) : BaseOptionViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.tv_option_title)!!
    private val descriptionView: TextView = view.findViewById(R.id.tv_option_description)!!
    val selectedIcon: ImageView = view.findViewById(R.id.iv_option_selected)!!

    override fun bind(
        holder: BaseOptionViewHolder,
        position: Int,
        items: List<CalreDexViewerOptionItem>
    ) {
        items.getOrNull(position)?.let { item ->
            titleView.apply {
                text = item.title
                // Only the end slot gets a drawable; id 0 clears it, and without an image the
                // padding is also 0.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, item.imageResIdOrZero, 0)
                compoundDrawablePadding = item.imagePadding

            }
            descriptionView.apply {
                val hasDescription = item.description.isNotEmpty()
                text = item.description
                setVisible(hasDescription)
            }
            // Rows with a description are 72 dp tall and rows without one are 52 dp.
            holder.itemView.setHeight(
                dp(if (item.description.isNotEmpty()) 72 else 52)
            )

            selectedIcon.apply {
                setVisible(item.selected)
                // The icon resource is read from the SDK UI config on each bind, so it reflects
                // the value at bind time.
                setImageResource(ShoppingLiveViewerSdkUiConfigsManager.getOptionSelectResId())
            }
            // Keeps the row's selected state in step with the icon visibility.
            itemView.isSelected = item.selected
        }
    }
}
