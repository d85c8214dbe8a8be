/*
 * A CoordinatorLayout that shows every touch event to an optional gesture helper before normal
 * dispatch.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal class CalreDexViewerGestureDetectLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private var gestureDetectHelper: GestureDetectHelper? = null

    fun setGestureListener(listener: GestureDetectHelper.GestureListener) {
        gestureDetectHelper = GestureDetectHelper(context, listener)
    }

    /**
     * The helper's result is ignored, so children always receive the event too. Until
     * setGestureListener has been called, no events are observed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectHelper?.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
