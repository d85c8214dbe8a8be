/*
 * Draws a small frame for the video whose inner child view shrinks and shifts as the video zooms,
 * showing which part of the picture is on screen. The init block reads the frame size and
 * background from XML attributes. onVideoSizeChanged gives the frame and child the video's aspect
 * ratio, and syncWith then copies the video's pivot and inverse scale onto the child. syncWith's
 * pivot math uses the child's layout sizes, which hold real pixel values only after
 * onVideoSizeChanged has set them.
 */
package com.naver.prismplayer.ui.render

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.fade
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.utils.dpToPx
import com.naver.prismplayer.video.VideoView

internal class ZoomMiniMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PanelListener, PlayerListener, PlayerEventListener {
    private val miniMap = View(context)

    private var uiContext: UiContext? = null

    @Dimension(unit = Dimension.PX)
    private var targetSize = 72.dpToPx(context)

    init {
        var mapDrawable = ContextCompat.getDrawable(context, R.drawable.zoom_mini_map_background)
        context.obtainStyledAttributes(attrs, R.styleable.ZoomMiniMapView).run {
            // Falls back to 72dp when the attribute is absent.
            targetSize = getDimensionPixelSize(R.styleable.ZoomMiniMapView_mapSize, targetSize)
            // The bundled background is replaced only when the attribute is present.
            if (hasValue(R.styleable.ZoomMiniMapView_mapDrawable)) {
                mapDrawable = getDrawable(R.styleable.ZoomMiniMapView_mapDrawable)
            }
            recycle()
        }

        miniMap.background = mapDrawable
        addView(miniMap)
    }

    internal fun syncWith(targetVideoView: VideoView) {
        // The video's pivot becomes a fraction of its width, placed on the child: pivotX 540 of
        // width 1080 on a 128px child gives 64.
        miniMap.pivotX = targetVideoView.pivotX / targetVideoView.width * miniMap.layoutParams.width
        miniMap.pivotY =
            targetVideoView.pivotY / targetVideoView.height * miniMap.layoutParams.height
        // The child shrinks as the video zooms in; a scale of 2 gives 0.5, and zooming out to 0.5
        // is capped at 1 so the child never outgrows the frame.
        miniMap.scaleX = (1f / targetVideoView.scaleX).coerceAtMost(1f)
        miniMap.scaleY = (1f / targetVideoView.scaleY).coerceAtMost(1f)
    }

    /**
     * Keeps the [uiContext] and shows this view only while the controls are visible
     * and the mini map is not to be hidden.
     */
    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        // Only controlsVisible is observed; hideMiniMap is read once each time that value changes.
        uiContext.controlsVisible.observe { show ->
            isVisible = show && uiContext.hideMiniMap.value.not()
        }
    }

    /**
     * Releases the kept [uiContext].
     */
    override fun onOptionChanged(uiContext: UiContext) {
        this.uiContext = null
    }

    /**
     * Fades this view in while paused and out while playing, unless the controls are hidden.
     */
    override fun onPlayStateChanged(playing: Boolean) {
        // Only a known false value stops the fade; with no uiContext kept, the fade still runs.
        if (uiContext?.controlsVisible?.value == false) return
        fade((if (playing.not()) View.VISIBLE else View.GONE), animationDuration)
    }

    /**
     * Resizes this view and the mini map to the video's aspect ratio,
     * with the shorter side set to [targetSize].
     */
    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unAppliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        (height.toFloat() / width).let { sizeRatio ->
            if (sizeRatio <= 1) {
                // For landscape video the height is fixed: 1920x1080 gives a ratio of 0.5625, so a
                // 72px height yields a width of 128.
                layoutParams.height = targetSize
                layoutParams.width = (layoutParams.height / sizeRatio).toInt()
            } else {
                layoutParams.width = targetSize
                layoutParams.height = (layoutParams.width * sizeRatio).toInt()
            }
        }

        // The child copies the frame size so that syncWith scales against real pixel sizes.
        miniMap.layoutParams.height = layoutParams.height
        miniMap.layoutParams.width = layoutParams.width
    }

    companion object {
        private const val animationDuration = 250L
    }
}
