/*
 * Gives only the first adapter item of a RecyclerView a 16dp left inset, and every other item gets
 * none.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx

/**
 * RecyclerView 첫번째 아이템의 좌측에 margin을 만들어낸다.
 */
internal class FirstItemOffsetDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view that is being removed reports NO_POSITION (-1), so it takes the else branch and
        // gets no inset.
        val pos = parent.getChildAdapterPosition(view)
        outRect.left = when (pos) {
            0 -> 16.dpToPx()
            else -> 0
        }
    }
}
