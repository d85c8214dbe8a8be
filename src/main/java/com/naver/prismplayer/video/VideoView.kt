/*
 * Binds a player to a surface made from its TextureView and sizes that view to the video. A player
 * may be set before or after the texture exists, so setPlayer and the texture callbacks both hand
 * over the current surface. onVideoSizeChanged stores the display size and requests layout;
 * onMeasure then measures renderView exactly, and FrameLayout places it by renderViewGravity.
 */
package com.naver.prismplayer.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.SharedSurface

/**
 * Shows a player's video on a [TextureView] ([renderView]) sized to the video's aspect ratio:
 * scale mode 0 fits the whole video in the view, any other mode fills the view and crops.
 */
open class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VideoRenderer, PlayerListener {

    val renderView = TextureView(context)

    private var player: PrismPlayerApi? = null
    private var surface: Surface? = null

    /** The size of the video being shown, 0 until the player reports it. */
    var currentWidth = 0
        private set
    var currentHeight = 0
        private set

    /**
     * Layout is requested because onMeasure reads the mode.
     */
    var scaleMode = 0
        set(value) {
            field = value
            requestLayout()
        }

    var rotationDegree = 0
        set(value) {
            field = value
            renderView.rotation = value.toFloat()
        }

    var renderViewGravity = Gravity.CENTER
        set(value) {
            field = value
            (renderView.layoutParams as LayoutParams).gravity = value
            requestLayout()
        }

    /** Whether zooming may animate the scale, and for how long. */
    var canAnimateScale = true
    var scaleAnimateDurationMs = 200L

    /**
     * The property initializers above run first, so renderViewGravity already holds CENTER here.
     */
    init {
        addView(renderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, renderViewGravity))
        renderView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                surface = SharedSurface(texture)
                player?.surface = surface
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // The surface is taken back only while it is still this view's, so a surface
                // another view gave the player stays; returning true lets TextureView release the
                // texture.
                player?.let { if (it.surface === surface) it.surface = null }
                surface?.release()
                surface = null
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
    }

    /** Renders [player]'s video here from now on; null stops. */
    fun setPlayer(player: PrismPlayerApi?) {
        // Setting the same player again does nothing, so its listener isn't added twice.
        if (this.player === player) return
        stopRendering()
        this.player = player
        player?.addPlayerListener(this)
        // The surface is null until the texture is available, and it reaches the player then
        // instead.
        player?.surface = surface
    }

    /** Takes this view's surface away from the player and forgets the player. */
    fun stopRendering() {
        player?.let {
            it.removePlayerListener(this)
            if (it.surface === surface) it.surface = null
        }
        player = null
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        // Non-square pixels scale the width: 720 by 480 at a ratio of 1.185 shows as 853 by 480.
        currentWidth = (width * pixelWidthHeightRatio).toInt()
        currentHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Until both sizes are known, renderView keeps the full-size measure that super gave it,
        // and no division by zero happens.
        if (currentWidth <= 0 || currentHeight <= 0 || measuredWidth == 0 || measuredHeight == 0) return
        val videoRatio = currentWidth.toFloat() / currentHeight
        val viewRatio = measuredWidth.toFloat() / measuredHeight
        val widerVideo = videoRatio > viewRatio
        val fit = scaleMode == 0
        // Fit with a wider video, or fill with a taller one, takes the full width: a 2000 by 1000
        // video in a 1000 by 1000 view fits as 1000 by 500 and fills as 2000 by 1000, cropped by
        // the view.
        val (width, height) = if (widerVideo == fit) {
            measuredWidth to (measuredWidth / videoRatio).toInt()
        } else {
            (measuredHeight * videoRatio).toInt() to measuredHeight
        }
        renderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
