/*
 * Hosts a multi-view for the current player's media inside the enclosing PrismPlayerView, and
 * shows itself only when that view could be built. Selecting an option or the player finishing
 * loading runs updateVisibility, which relies on attachMultiView. That needs an enclosing
 * PrismPlayerView, a stored UiContext with a player, and that player's media; if any is missing,
 * the container is set to GONE. onOptionChanged clears the stored UiContext, so a later onLoaded
 * hides the container until an option is selected again.
 */
package com.naver.prismplayer.ui.component.multiview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.naver.prismplayer.Media
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.utils.findParentOfType
import com.naver.prismplayer.video.VideoRenderer

open class MultiViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerListener, PanelListener, VideoRenderer.Listener {

    private var uiContext: UiContext? = null
    private var multiView: View? = null

    private var layoutType: LayoutType? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MultiViewLayout).run {
            if (hasValue(R.styleable.MultiViewLayout_layoutType)) {
                // The XML integer indexes LayoutType.values(), so the attribute's values must
                // follow the enum's declaration order (0 = GRID, 1 = LIST).
                layoutType = LayoutType.values()[getInt(R.styleable.MultiViewLayout_layoutType, 0)]
            }
            recycle()
        }
    }

    private fun attachMultiView(): Boolean {
        // prepare resources
        val prism = findParentOfType(PrismPlayerView::class.java) ?: return false
        val player = uiContext?.player ?: return false
        val media = player.media ?: return false

        // Any earlier multi-view is detached and removed first, so the parent player view never
        // holds more than one from this container.
        multiView?.let {
            prism.detachMultiView(it)
            removeView(it)
        }

        // create multi view
        val multiView = createMultiView(context, media)
        // Index 0 places the multi-view beneath any children declared in this layout's XML.
        addView(multiView, 0)
        prism.attachMultiView(multiView)
        this.multiView = multiView
        return true
    }

    private fun updateVisibility() {
        visibility = if (attachMultiView()) VISIBLE else GONE
    }

    /**
     * An explicit layoutType always wins. Without one, 7 tracks gives a grid, while 6 tracks or a
     * null multiTrackSet (size null) gives a list.
     */
    protected open fun createMultiView(context: Context, media: Media): View {
        return when (layoutType) {
            LayoutType.GRID -> GridMultiViewLayout(context)
            LayoutType.LIST -> ListMultiViewLayout(context)
            else -> {
                val tracks = media.multiTrackSet?.tracks
                if (tracks?.size == ITEM_COUNT_SUPPORTED_GRID_LAYOUT) {
                    return GridMultiViewLayout(context)
                }
                return ListMultiViewLayout(context)
            }
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        updateVisibility()
    }

    override fun onOptionChanged(uiContext: UiContext) {
        this.uiContext = null
    }


    override fun onLoaded() {
        updateVisibility()
    }

    enum class LayoutType {
        GRID,
        LIST
    }

    companion object {
        // without an explicit layout type, the grid layout is used only for this number of tracks
        private const val ITEM_COUNT_SUPPORTED_GRID_LAYOUT = 7
    }
}
