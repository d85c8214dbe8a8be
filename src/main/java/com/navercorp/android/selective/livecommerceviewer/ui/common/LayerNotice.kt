package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * A heads-up notice: the card that slides in at the top of a viewer page. Its kind tells the
 * page's heads-up controller how the card acts (a tap closes it; a closable one has a close
 * button; one with a link opens it); each notice makes the card's content over the card. The
 * replay's controller makes a notice with create, the short clip's with createView.
 */
sealed class LayerNotice {

    /** The notice's text, read from the card's context. */
    protected abstract fun message(parent: ViewGroup): String?

    protected fun textView(parent: ViewGroup, onClick: () -> Unit): TextView =
        TextView(parent.context).apply {
            id = R.id.layer_notice_message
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
        override fun message(parent: ViewGroup): String? = listOfNotNull(title, message).joinToString("\n")
    }

    protected fun closeView(parent: ViewGroup, onFinish: () -> Unit): TextView =
        TextView(parent.context).apply {
            id = R.id.layer_notice_close
            setText(R.string.layer_notice_close)
            setOnClickListener { onFinish() }
        }

    /** A short clip's notice that closes when tapped, or when its time on the card is over. */
    abstract class TimerLayer : LayerNotice() {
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
        override fun message(parent: ViewGroup): String? = listOfNotNull(loungeName, url).joinToString("\n")
    }

    /** A short clip's maintenance notice, as its server gives it. */
    class Maintenance(val title: String?, val body: String?) : ButtonLayer() {
        override fun message(parent: ViewGroup): String = listOfNotNull(title, body).joinToString("\n")
    }

    /** A product the clip now puts forward. */
    class Product(val productName: String?, val imageUrl: String?) : MessageLayer() {
        override fun message(parent: ViewGroup): String = parent.context.getString(R.string.short_clip_notice_product, productName.orEmpty())
    }

    /** A message about the clip (its description). */
    class Message(val message: String?) : TimerLayer() {
        override fun message(parent: ViewGroup): String? = message
    }
}
