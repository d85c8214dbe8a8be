package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * A heads-up notice: the card that slides in at the top of a viewer page. Its kind tells the
 * page's heads-up controller how the card acts (a tap closes it; a closable one has a close
 * button; one with a link opens it); each notice makes the card's content over the card.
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
}
