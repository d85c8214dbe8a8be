/*
 * Turns RecyclerView scroll callbacks into snap events. While scrolling, it reports each newly
 * snapped item through onSnapped. When scrolling goes idle, it compares the settled position with
 * the last one and reports onSnapChanged or onSnapUnchanged.
 */
package live.viewer.snap

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * ## 스냅 리스너 구현체
 *
 * 스크롤 이벤트에서 스냅 이벤트를 발생시키는 스크롤 리스너 구현체
 */
class SnapScrollListener(private val snapHelper: SnapHelper, private var listener: SnapListener? = null) :
    RecyclerView.OnScrollListener() {
    /**
     * Both positions start at 0, so settling first on item 0 gives onSnapUnchanged and no
     * onSnapped.
     */
    private var lastPosition: Int = 0
    private var lastSnapPosition: Int = 0

    private fun findSnapPosition(recyclerView: RecyclerView): Int {
        // A missing layout manager or snap view also yields 0, which cannot be told apart from
        // item 0.
        val layoutManager = recyclerView.layoutManager ?: return 0
        val snappedView = snapHelper.findSnapView(layoutManager) ?: return 0
        return layoutManager.getPosition(snappedView)
    }

    private fun dispatchSnapped(recyclerView: RecyclerView) {
        val position = findSnapPosition(recyclerView)
        if (lastSnapPosition != position) {
            listener?.onSnapped(position)
            lastSnapPosition = position
        }
    }

    private fun dispatchSnapChange(recyclerView: RecyclerView) {
        val toReportPosition = findSnapPosition(recyclerView)
        val fromReportPosition = lastPosition
        if (fromReportPosition != toReportPosition) {
            // isNext is from > to: settling from 3 to 2 gives true, and from 2 to 3 gives false.
            listener?.onSnapChanged(toReportPosition, fromReportPosition > toReportPosition)
            lastPosition = toReportPosition
        } else {
            listener?.onSnapUnchanged(toReportPosition)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            dispatchSnapChange(recyclerView)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy, lastPosition)
        dispatchSnapped(recyclerView)
    }
}
