/*
 * Shows a section title row by writing the title of the item at the bound position into the header
 * text view; no other item field is used.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.widget.TextView
import res.R

/**
 * 헤더 뷰 홀더: 섹션 타이틀을 표시
 */
internal class HeaderViewHolder(view: View) : BaseOptionViewHolder(view) {
    val headerView: TextView = view.findViewById(R.id.tv_option_header)!!

    override fun bind(
        holder: BaseOptionViewHolder,
        position: Int,
        items: List<CalreDexViewerOptionItem>
    ) {
        // Out-of-range positions leave the previous text unchanged.
        items.getOrNull(position)?.let { item ->
            headerView.text = item.title
        }
    }
}
