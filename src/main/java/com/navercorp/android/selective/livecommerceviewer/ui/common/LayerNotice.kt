package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.live.session.Notice
import chat.live.ReplyChat
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * A heads-up layer: a short notice that slides over the viewer for a few seconds, one at a time.
 * Each kind says its own text; a tap closes it (and, for some kinds, opens what it tells of).
 */
sealed class LayerNotice {

    /** What the layer says, in [view]'s context. */
    protected abstract fun text(view: View): String?

    /** The layer's card content; a tap on it runs [onClose]. */
    open fun createView(parent: ViewGroup, onClose: () -> Unit): View =
        TextView(parent.context).apply {
            text = text(this)
            setOnClickListener { onClose() }
        }

    /** A viewer can't join the promotion [message] names. */
    class PromotionUnableLayer(private val message: String) : LayerNotice() {
        override fun text(view: View) = message
    }

    /** The promotion's winners are out; [url] is their page. */
    class PromotionWinnerLayer(val url: String) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_promotion_winner)
    }

    /** A notice of the live's host (layer and single-use notices); a link in its text opens with [createView]'s onLink. */
    class PopUpLayer(val profileImageUrl: String?, private val message: String?) : LayerNotice() {
        override fun text(view: View) = message

        fun createView(parent: ViewGroup, onLink: (String) -> Unit, onClose: () -> Unit): View =
            createView(parent) {
                val link = message?.split(' ', '\n')?.firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
                if (link != null) onLink(link) else onClose()
            }
    }

    /** The service's maintenance notice [id]. */
    class MaintenanceLayer(val id: Long?, private val message: String?) : LayerNotice() {
        override fun text(view: View) = message
    }

    /** A share-reward notice from the live session. */
    class RebateNoticeLayer(val notice: Notice) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_rebate)
    }

    /** The watching reward the viewer has earned. */
    class WatchingRewardLayer(private val message: String) : LayerNotice() {
        override fun text(view: View) = message
    }

    /** The live's first notice, when the viewer comes in. */
    class InitialLayer : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_initial)
    }

    /** News of the live's special display. */
    class LiveInfoLayer : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_live_info)
    }

    /** Product [productName] is almost sold out. */
    class AlmostSoldOutLayer(private val productName: String?, val productImageUrl: String?) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_almost_sold_out, productName.orEmpty())
    }

    /** A new promotion has started; [url] is its page. */
    class NewEventLayer(val url: String) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_new_event)
    }

    /** The host answered the viewer's chat. */
    class ReplyChatLayer(val replyChat: ReplyChat) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_reply, replyChat.displayName.orEmpty())
    }

    /** How to move between lives; [onShown] runs once it shows. */
    class GuideLayer(private val onShown: () -> Unit) : LayerNotice() {
        override fun text(view: View): String = view.context.getString(R.string.heads_up_guide)

        override fun createView(parent: ViewGroup, onClose: () -> Unit): View = super.createView(parent, onClose).also { onShown() }
    }
}
