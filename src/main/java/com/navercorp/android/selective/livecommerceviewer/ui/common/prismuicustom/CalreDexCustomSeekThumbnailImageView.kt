/*
 * Shows a preview image above the seek bar while the user drags it. The view listens to the seek
 * bar's progress events through the UI listeners, picks the bound media's thumbnail closest in
 * time to the drag position, and loads it with Picasso. Any non-user change, the end of a drag, or
 * unbinding hides it again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.squareup.picasso.Picasso

/**
 * The seek bar's thumbnail preview: shown while a seek bar is dragged, with the bound media's
 * thumbnail nearest the dragged position; hidden when the drag ends.
 */
class CalreDexCustomSeekThumbnailImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    private var uiContext: UiContext? = null

    /** The thumbnail shown, by its address. */
    var thumbnailUri: String? = null
        /**
         * Holds the URI as a string, only to skip loading the same image twice.
         */
        private set

    init {
        // Starts hidden until the first user drag.
        visibility = View.GONE
    }

    override fun onSeekBarProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean, dragEnded: Boolean) {
        if (!fromUser || dragEnded) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val thumbnails = uiContext?.player?.media?.mediaResource?.thumbnails.orEmpty()
        // Picks the thumbnail closest in time. With thumbnails at 0, 5000 and 10000 ms and
        // progress at 6800, the differences are 6800, 1800 and 3200, so the 5000 ms one wins. With
        // no thumbnails the method returns and leaves whatever image is already shown.
        val nearest = thumbnails.minByOrNull { kotlin.math.abs(it.time - progress) } ?: return
        // Within one thumbnail's span a drag repeats the same nearest URI, so Picasso isn't asked
        // again.
        if (nearest.uri.toString() == thumbnailUri) return
        thumbnailUri = nearest.uri.toString()
        Picasso.get().load(nearest.uri).into(this)
    }

    override fun onOptionSelected(item: UiContext) {
        uiContext = item
    }

    override fun onOptionChanged(option: UiContext) {
        uiContext = null
        // Hides the preview when unbinding, so it doesn't linger after the player changes.
        visibility = View.GONE
    }
}
