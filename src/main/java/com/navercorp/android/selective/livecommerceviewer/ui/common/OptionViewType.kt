package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.LayoutInflater
import android.view.ViewGroup
import res.R

/**
 * 뷰 타입 열거형: 뷰 홀더 생성 로직과 관련 레이아웃을 연결
 *
 * @param factory 부모 ViewGroup을 받아 ViewHolder를 생성하는 팩토리
 */
internal enum class OptionViewType(val factory: (parent: ViewGroup) -> BaseOptionViewHolder) {
    /**
     * The factory inflates without attaching to the parent, leaving attachment to RecyclerView.
     */
    TYPE_HEADER({ parent ->
        val view = LayoutInflater.from(parent.context).inflate(R.layout.option_header, parent, false)
        HeaderViewHolder(view)
    }),

    TYPE_ITEM ({ parent ->
        val view = LayoutInflater.from(parent.context).inflate(R.layout.option_item, parent, false)
        OptionItemViewHolder(view)
    })
}
