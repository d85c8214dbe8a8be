package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 옵션 뷰 홀더의 추상 기본 클래스: 모든 바인딩 동작의 계약 정의
 */
internal abstract class BaseOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Implementations receive the full list and index into it, so an index outside the list must
     * be tolerated.
     */
    abstract fun bind(holder: BaseOptionViewHolder, position: Int, items: List<CalreDexViewerOptionItem>)
}
