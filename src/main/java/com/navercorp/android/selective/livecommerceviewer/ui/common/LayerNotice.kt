/*
 * Builds the views of heads-up notices. Each notice supplies only its text through message(), and
 * the abstract kind it extends sets the layout and the tap. Most kinds give one TextView whose tap
 * calls the finish callback; Closable and ButtonLayer put a close button beside text that does
 * nothing on tap; WithLink and UrlLayer open their url on tap. Banner and BannerLayer also call
 * their onShown callback right after building the view. Callers decide when the view is shown,
 * timed out or removed.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.live.session.Notice
import chat.live.ReplyChat
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * A heads-up notice: the card that slides in at the top of a viewer page. Its kind tells the
 * page's heads-up controller how the card acts (a tap closes it; a closable one has a close
 * button; one with a link opens it); each notice makes the card's content over the card. The
 * replay's controller makes a notice with create, the short clip's with createView; the live's
 * layers are of the replay's kinds.
 */
sealed class LayerNotice {

    /** The notice's text, read from the card's context. */
    protected abstract fun message(parent: ViewGroup): String?

    protected fun textView(parent: ViewGroup, onClick: () -> Unit): TextView =
        TextView(parent.context).apply {
            // Every notice's text shares this id and every close button shares layer_notice_close,
            // so lookups by id find them whatever the notice is.
            id = R.id.layer_notice_message
            // The text is read once, when the view is built, so later changes to a notice's fields
            // do not show. A null message leaves the view empty.
            text = message(parent)
            setOnClickListener { onClick() }
        }

    /** A notice that closes when tapped. */
    abstract class Simple : LayerNotice() {
        fun create(viewGroup: ViewGroup, onFinish: () -> Unit): View = textView(viewGroup, onFinish)
    }

    /** A notice with a close button. */
    abstract class Closable : LayerNotice() {
        fun create(viewGroup: ViewGroup, onFinish: () -> Unit): View =
            LinearLayout(viewGroup.context).apply {
                // The text gets width 0 and weight 1, so it takes the space the close button
                // leaves. Its empty click handler still makes the text clickable, so a tap on it
                // does nothing.
                addView(textView(viewGroup) {}, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(context).apply {
                    id = R.id.layer_notice_close
                    setText(R.string.layer_notice_close)
                    setOnClickListener { onFinish() }
                })
            }
    }

    /** A notice that shows once the card is made (and tells so), closing when tapped. */
    abstract class Banner(private val onShown: (() -> Unit)?) : LayerNotice() {
        fun create(viewGroup: ViewGroup, onFinish: () -> Unit): View =
            textView(viewGroup, onFinish).also { onShown?.invoke() }
    }

    /** A notice about the playback (its sound, its subtitles), closing when tapped. */
    abstract class Other : LayerNotice() {
        fun create(viewGroup: ViewGroup, onFinish: () -> Unit): View = textView(viewGroup, onFinish)
    }

    /** A notice whose tap opens its link; its close button only closes it. */
    abstract class WithLink(val url: String?) : LayerNotice() {
        fun create(viewGroup: ViewGroup, onLinkTask: (String) -> Unit, onLinkRemoveTask: () -> Unit): View =
            LinearLayout(viewGroup.context).apply {
                // With a url, a tap passes it to onLinkTask; without one, a tap acts like the
                // close button. No layout params are given, so the text is sized to its content.
                addView(textView(viewGroup) { url?.let(onLinkTask) ?: onLinkRemoveTask() })
                addView(TextView(context).apply {
                    id = R.id.layer_notice_close
                    setText(R.string.layer_notice_close)
                    setOnClickListener { onLinkRemoveTask() }
                })
            }
    }

    /** The replay's first notice; [onShown] runs when it is shown. */
    class Default(onShown: () -> Unit) : Banner(onShown) {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.layer_notice_replay_default)
    }

    /** Told while subtitles are on, at each interval. */
    class DefaultHeadUp : Simple() {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.layer_notice_subtitle)
    }

    /** Told when the video plays in Dolby. */
    class DolbyHeadsUp : Other() {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.layer_notice_dolby)
    }

    /** The broadcast's maintenance notice, as its server gives it. */
    class MaintenanceNotice(val title: String?, val message: String?) : Closable() {
        /**
         * Null parts are dropped: a title with a null message gives only the title, and both null
         * give an empty string.
         */
        override fun message(parent: ViewGroup): String? = listOfNotNull(title, message).joinToString("\n")
    }

    /**
     * Used by the short-clip kinds; it has the same id and text as the close buttons that the
     * replay kinds build inline.
     */
    protected fun closeView(parent: ViewGroup, onFinish: () -> Unit): TextView =
        TextView(parent.context).apply {
            id = R.id.layer_notice_close
            setText(R.string.layer_notice_close)
            setOnClickListener { onFinish() }
        }

    /** A short clip's notice that closes when tapped, or when its time on the card is over. */
    abstract class TimerLayer : LayerNotice() {
        /**
         * No time limit is kept here; the view itself closes only through a tap that calls
         * onFinish.
         */
        fun createView(parent: ViewGroup, onFinish: () -> Unit): View = textView(parent, onFinish)
    }

    /** A short clip's message that closes when tapped. */
    abstract class MessageLayer : LayerNotice() {
        fun createView(parent: ViewGroup, onFinish: () -> Unit): View = textView(parent, onFinish)
    }

    /** A short clip's notice that tells once it is shown ([onShown]), closing when tapped. */
    abstract class BannerLayer(private val onShown: (() -> Unit)?) : LayerNotice() {
        fun createView(parent: ViewGroup, onFinish: () -> Unit): View =
            textView(parent, onFinish).also { onShown?.invoke() }
    }

    /** A short clip's notice with a close button. */
    abstract class ButtonLayer : LayerNotice() {
        fun createView(parent: ViewGroup, onFinish: () -> Unit): View =
            LinearLayout(parent.context).apply {
                addView(textView(parent) {}, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(closeView(parent, onFinish))
            }
    }

    /** A short clip's notice whose tap opens its link; its close button only closes it. */
    abstract class UrlLayer(val url: String?) : LayerNotice() {
        fun createView(parent: ViewGroup, onUrl: (String) -> Unit, onFinish: () -> Unit): View =
            LinearLayout(parent.context).apply {
                // Works like WithLink, except that the text takes the remaining width with weight
                // 1.
                addView(textView(parent) { url?.let(onUrl) ?: onFinish() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(closeView(parent, onFinish))
            }
    }

    /** A short clip's rewards for watching; [onShownFinished] runs once it is shown. */
    class Reward(onShownFinished: () -> Unit) : BannerLayer(onShownFinished) {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.short_clip_notice_reward)
    }

    /** A short clip's layer: its message, whose link the tap opens (the lounge's name in front). */
    class Layer(val loungeName: String?, url: String?) : UrlLayer(url) {
        /**
         * The url is part of the shown text. Name and url show on two lines, name first; with
         * neither, the text is empty.
         */
        override fun message(parent: ViewGroup): String? = listOfNotNull(loungeName, url).joinToString("\n")
    }

    /** A short clip's maintenance notice, as its server gives it. */
    class Maintenance(val title: String?, val body: String?) : ButtonLayer() {
        /**
         * Never null: when both parts are missing the text is an empty string.
         */
        override fun message(parent: ViewGroup): String = listOfNotNull(title, body).joinToString("\n")
    }

    /** A product the clip now puts forward. */
    class Product(val productName: String?, val imageUrl: String?) : MessageLayer() {
        /**
         * A null product name fills the placeholder with an empty string; imageUrl plays no part
         * in the text.
         */
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.short_clip_notice_product, productName.orEmpty())
    }

    /** A message about the clip (its description). */
    class Message(val message: String?) : TimerLayer() {
        /**
         * A null message leaves the view with no text.
         */
        override fun message(parent: ViewGroup): String? = message
    }

    /** A viewer can't join the promotion [message] names. */
    class PromotionUnableLayer(private val message: String) : Simple() {
        override fun message(parent: ViewGroup) = message
    }

    /** The promotion's winners are out; [url] is their page. */
    class PromotionWinnerLayer(url: String) : WithLink(url) {
        /**
         * The url is never null here, so a tap always opens the winners' page and never just
         * closes.
         */
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_promotion_winner)
    }

    /** A notice of the live's host (layer and single-use notices); a link in its text is the one a tap opens. */
    class PopUpLayer(val profileImageUrl: String?, private val message: String?) : WithLink(message.firstLink()) {
        override fun message(parent: ViewGroup) = message
    }

    /** The service's maintenance notice [id]. */
    class MaintenanceLayer(val id: Long?, private val message: String?) : Closable() {
        /**
         * id is not part of the text; a null message leaves the view empty.
         */
        override fun message(parent: ViewGroup) = message
    }

    /** A share-reward notice from the live session. */
    class RebateNoticeLayer(val notice: Notice) : Simple() {
        /**
         * None of the notice's content is shown, only the fixed string.
         */
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_rebate)
    }

    /** The watching reward the viewer has earned. */
    class WatchingRewardLayer(private val message: String) : Simple() {
        override fun message(parent: ViewGroup) = message
    }

    /** The live's first notice, when the viewer comes in. */
    class InitialLayer : Simple() {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_initial)
    }

    /** News of the live's special display. */
    class LiveInfoLayer : Simple() {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_live_info)
    }

    /** Product [productName] is almost sold out. */
    class AlmostSoldOutLayer(private val productName: String?, val productImageUrl: String?) : Simple() {
        /**
         * A null name fills the placeholder with an empty string; the image url is not used for
         * the text.
         */
        override fun message(parent: ViewGroup): String =
            parent.context.getString(R.string.heads_up_almost_sold_out, productName.orEmpty())
    }

    /** A new promotion has started; [url] is its page. */
    class NewEventLayer(url: String) : WithLink(url) {
        /**
         * The url is never null here, so a tap always opens the promotion page.
         */
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_new_event)
    }

    /** The host answered the viewer's chat. */
    class ReplyChatLayer(val replyChat: ReplyChat) : Simple() {
        /**
         * A null display name fills the placeholder with an empty string.
         */
        override fun message(parent: ViewGroup): String =
            parent.context.getString(R.string.heads_up_reply, replyChat.displayName.orEmpty())
    }

    /** How to move between lives; [onShown] runs once it shows. */
    class GuideLayer(onShown: () -> Unit) : Banner(onShown) {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.heads_up_guide)
    }
}

/** The first web address in this text, if any. */
private fun String?.firstLink(): String? =
    this?.split(' ', '\n')?.firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
