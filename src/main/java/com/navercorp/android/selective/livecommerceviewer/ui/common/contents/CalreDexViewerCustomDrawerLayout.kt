/*
 * A DrawerLayout that copies every touch event to an optional gesture helper before normal
 * dispatch. The helper therefore sees events even when the drawer or its children consume them.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.GestureDetectHelper

/**
 * 터치 이벤트를 제스처 감지 헬퍼에도 전달하는 DrawerLayout
 */
class CalreDexViewerCustomDrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DrawerLayout(context, attrs) {

    /**
     * Null until setGestureListener is called. Each call replaces it with a new helper built on
     * this view's context.
     */
    private var gestureDetectHelper: GestureDetectHelper? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectHelper?.let {
            it.onTouchEvent(ev)
        }
        // The helper's result is ignored, and only super decides whether the event was handled, so
        // gesture detection never blocks the drawer.
        return super.dispatchTouchEvent(ev)
    }

    fun setGestureListener(listener: GestureDetectHelper.GestureListener) {
        gestureDetectHelper = GestureDetectHelper(context, listener)
    }
}
