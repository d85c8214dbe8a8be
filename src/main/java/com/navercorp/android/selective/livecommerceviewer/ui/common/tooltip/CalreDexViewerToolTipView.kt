/*
 * Draws a tooltip from two children: a rounded text bubble and a small square rotated 45 degrees
 * that pokes out as a pointer. setPointPositionInfo shifts the bubble inward by half the pointer
 * on the chosen side. It then pins the pointer by gravity to that side's start, centre or end, and
 * moves it by the position's offset. attachTo then places the whole view under an anchor after
 * layout.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.SlideDirection
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx

/**
 * A speech-bubble tooltip: its text on a rounded dark bubble, with a point on the bubble's side
 * that [TooltipPosition.side] names, toward what the tooltip tells about.
 */
class CalreDexViewerToolTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * The pointer square's side in pixels; half of it is the margin the bubble gives up.
     */
    private val pointSize = 10.dpToPx()

    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setPadding(12.dpToPx(), 8.dpToPx(), 12.dpToPx(), 8.dpToPx())
        background = GradientDrawable().apply {
            setColor(BUBBLE_COLOR)
            cornerRadius = 8.dpToPx().toFloat()
        }
    }

    private val pointView = View(context).apply {
        setBackgroundColor(BUBBLE_COLOR)
        // Rotated 45 degrees, the square's outer half shows as a triangle past the bubble's edge.
        rotation = 45f
    }

    init {
        // Added before the text, so the bubble is drawn over the pointer's inner half.
        addView(pointView, LayoutParams(pointSize, pointSize))
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The default pointer sits at the centre of the top side.
        setPointPositionInfo(TooltipPosition.TopTooltipPosition())
    }

    fun setToolTipText(text: CharSequence?) {
        textView.text = text
    }

    /** Puts the point on [position]'s side, at its start, centre or end, moved by its offset. */
    fun setPointPositionInfo(position: TooltipPosition) {
        // Every TooltipPosition subtype carries the same two values, pulled out here.
        val (pointOffset, offset) = when (position) {
            is TooltipPosition.LeftTooltipPosition -> position.pointOffset to position.offset
            is TooltipPosition.RightTooltipPosition -> position.pointOffset to position.offset
            is TooltipPosition.TopTooltipPosition -> position.pointOffset to position.offset
            is TooltipPosition.BottomTooltipPosition -> position.pointOffset to position.offset
        }
        val side = position.side
        val vertical = side == SlideDirection.TOP || side == SlideDirection.BOTTOM
        // The bubble's margin on the pointer's side. For example, a 30 px pointer gives the bubble
        // a 15 px margin on that side.
        val half = pointSize / 2
        (textView.layoutParams as LayoutParams).setMargins(
            if (side == SlideDirection.LEFT) half else 0,
            if (side == SlideDirection.TOP) half else 0,
            if (side == SlideDirection.RIGHT) half else 0,
            if (side == SlideDirection.BOTTOM) half else 0,
        )
        // Combined with along, this anchors the pointer. For example, BOTTOM with END gives
        // Gravity.BOTTOM or Gravity.END, the bottom-right corner.
        val edge = when (side) {
            SlideDirection.TOP -> Gravity.TOP
            SlideDirection.BOTTOM -> Gravity.BOTTOM
            SlideDirection.LEFT -> Gravity.START
            SlideDirection.RIGHT -> Gravity.END
        }
        val along = when (pointOffset) {
            TooltipPointOffset.START -> if (vertical) Gravity.START else Gravity.TOP
            TooltipPointOffset.CENTER -> if (vertical) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
            TooltipPointOffset.END -> if (vertical) Gravity.END else Gravity.BOTTOM
        }
        // Start and end points keep clear of the bubble's rounded corner; the offset moves them along the side.
        val inset = if (pointOffset == TooltipPointOffset.CENTER) 0 else pointSize + offset
        // The inset is applied only on the end the pointer is pinned to. With a 30 px pointer and
        // an offset of 12, a START pointer on the top side sits 42 px in from the start.
        pointView.layoutParams = LayoutParams(pointSize, pointSize, edge or along).apply {
            if (vertical) marginStart = if (pointOffset == TooltipPointOffset.START) inset else 0
            if (vertical) marginEnd = if (pointOffset == TooltipPointOffset.END) inset else 0
            if (!vertical) topMargin = if (pointOffset == TooltipPointOffset.START) inset else 0
            if (!vertical) bottomMargin = if (pointOffset == TooltipPointOffset.END) inset else 0
        }
        // A centred pointer has no margin to use, so its offset is applied as a translation along
        // the side instead.
        pointView.translationX = if (vertical && pointOffset == TooltipPointOffset.CENTER) offset.toFloat() else 0f
        pointView.translationY = if (!vertical && pointOffset == TooltipPointOffset.CENTER) offset.toFloat() else 0f
    }

    /** Places the tooltip [marginTop] below [anchor], centred under it within the parent, once both are laid out. */
    fun attachTo(anchor: View, marginTop: Int = 0) {
        // Posting defers the work until this view and the anchor have been measured, so width and
        // the locations are known.
        post {
            val parent = parent as? View ?: return@post
            val anchorAt = IntArray(2).also { anchor.getLocationInWindow(it) }
            val parentAt = IntArray(2).also { parent.getLocationInWindow(it) }
            // The centre is computed in the parent's coordinates. With the anchor at window x 300,
            // the parent at 0, the anchor 100 px wide and the tooltip 200 px wide: 300 + 50 − 100
            // = 250.
            val centred = anchorAt[0] - parentAt[0] + anchor.width / 2 - width / 2
            // Clamped so the tooltip stays inside the parent; one wider than the parent goes to x
            // = 0.
            x = centred.coerceIn(0, (parent.width - width).coerceAtLeast(0)).toFloat()
            // The top is set below the anchor's bottom edge plus marginTop.
            y = (anchorAt[1] - parentAt[1] + anchor.height + marginTop).toFloat()
        }
    }

    private companion object {
        val BUBBLE_COLOR = Color.parseColor("#E6222222")
    }
}
