/*
 * Shows the cast devices known to CastManager as a list inside a dialog sheet, and selects the
 * tapped device before closing. The sheet is driven by a DialogHost that is handed in through
 * setSelection; every close path goes through dismissHost, which does nothing until that host is
 * set. While the view exists the delegate listens to the player: it registers in onViewCreated,
 * unregisters in onDismiss, and closes itself when an ad loads or playback finishes or fails. The
 * companion builds instances from a ResourcePair that supplies both layouts.
 */
package com.naver.prismplayer.ui.component.cast

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.player.PlayerListener as PlayerEventListener
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.CastProvider.CastDevice
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.compareAndSetText
import com.naver.prismplayer.ui.option.DialogHost
import com.naver.prismplayer.ui.option.OptionDisplayName
import com.naver.prismplayer.ui.option.OptionItem
import com.naver.prismplayer.ui.option.OptionSheet
import com.naver.prismplayer.videoadvertise.AdEvent

/**
 * layoutId inflates the whole sheet and itemLayoutId each row; dismissCallback runs only after the
 * player listener has been removed in onDismiss.
 */
open class CastDialogDelegate @JvmOverloads internal constructor(
    private val uiContext: UiContext,
    @LayoutRes private val layoutId: Int = R.layout.dialog_option,
    @LayoutRes private val itemLayoutId: Int = R.layout.item_option,
    private val dismissCallback: (() -> Unit)? = null
) : PlayerEventListener, OptionSheet {

    private val TAG = "CastDialogDelegate"
    /**
     * Stays null until the host calls setSelection, so any dismiss request before that is silently
     * ignored.
     */
    private var selection: DialogHost? = null

    override fun getSelection(): DialogHost? = selection

    override fun setSelection(value: DialogHost?) {
        selection = value
    }

    override fun getTitle(): String = TAG

    override fun getOptionsAdapter(): UiContext = uiContext

    private val adapter = OptionAdapter()

    /**
     * Only LOADED closes the sheet; every other ad event type is ignored.
     */
    override fun onAdEvent(event: AdEvent) {
        when (event.type) {
            AdEvent.AdEventType.LOADED -> {
                dismissHost()
            }
            else -> {
            }
        }
    }

    /**
     * attachToRoot is false because the host attaches the returned view itself.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with removePlayerListener in onDismiss, so player events reach this sheet only
        // while it is shown; with no player nothing is registered.
        uiContext.player?.addPlayerListener(this)

        view.findViewById<RecyclerView>(R.id.optionListView)?.apply {
            adapter = this@CastDialogDelegate.adapter
        }

        view.findViewById<TextView>(R.id.closeTextView)?.apply {
            setOnClickListener { dismissHost() }
        }

        // The device list is read once here, so the rows reflect devices at view creation. A null
        // name becomes an empty label, checked comes from the current connectedState value, and
        // the device is kept as the tag for the click handler; a null device list gives no rows.
        adapter.items = CastManager.devices?.map {
            val deviceName = it.getName() ?: ""
            OptionItem(OptionDisplayName(deviceName), it.connectedState.value, it)
        } ?: emptyList()
    }

    /**
     * super runs first, then the listener is removed, then the caller's callback fires.
     */
    override fun onDismiss() {
        super.onDismiss()
        uiContext.player?.removePlayerListener(this)
        dismissCallback?.invoke()
    }

    /**
     * FINISHED and ERROR close the sheet; all other states leave it open.
     */
    override fun onStateChanged(state: Player.PlayerState) {
        when (state) {
            Player.PlayerState.FINISHED,
            Player.PlayerState.ERROR -> {
                dismissHost()
            }
            else -> {
            }
        }
    }

    private fun dismissHost() =
        selection?.dismiss()

    private inner class OptionAdapter : RecyclerView.Adapter<OptionViewHolder>() {

        // The setter notifies a change for positions 0 up to the new list's size minus one.
        var items: List<OptionItem> = emptyList()
            set(value) {
                field = value
                notifyItemRangeChanged(0, value.size)
            }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.optionText.compareAndSetText(items[position].displayName.text)
            // A checked row is bold and shows selectedImage; an unchecked one is normal weight
            // with the image INVISIBLE, so it still keeps its space and row text stays aligned.
            holder.optionText.setTypeface(null, if (items[position].checked) Typeface.BOLD else Typeface.NORMAL)
            holder.selectedImage.visibility = if (items[position].checked) View.VISIBLE else View.INVISIBLE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
            return OptionViewHolder(itemView).apply {
                // The listener is attached once per holder and reads adapterPosition at click
                // time, so a recycled holder acts on the row it currently shows. A tag that is not
                // a CastDevice becomes null through as? and is passed on as null.
                itemView.setOnClickListener {
                    CastManager.selectDevice(items[adapterPosition].tag as? CastDevice)
                    dismissHost()
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

    private inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in itemLayoutId; otherwise !! throws while the holder is created.
         */
        var selectedImage: ImageView = itemView.findViewById<ImageView>(R.id.selectedImage)!!
        var optionText: TextView = itemView.findViewById<TextView>(R.id.optionText)!!
    }

    companion object {

        /**
         * Create a cast dialog instance with a given [uiContext], [dismissCallback] and [style].
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            uiContext: UiContext,
            dismissCallback: (() -> Unit)? = null,
            style: ResourcePair = ResourcePair.Secondary.INSTANCE
        ): CastDialogDelegate {
            // firstResId becomes the sheet layout and secondResId the row layout.
            return CastDialogDelegate(
                uiContext,
                style.firstResId,
                style.secondResId,
                dismissCallback
            )
        }

        /**
         * Show a cast dialog with given [fragmentManager], [uiContext], [dismissCallback] and [style].
         */
        @JvmStatic
        @JvmOverloads
        fun show(
            fragmentManager: FragmentManager,
            uiContext: UiContext,
            dismissCallback: (() -> Unit)? = null,
            style: ResourcePair = ResourcePair.Secondary.INSTANCE
        ) {
            // Builds the delegate through create and passes it to DialogHost.show on the given
            // fragment manager.
            DialogHost.show(fragmentManager, create(
                uiContext,
                dismissCallback,
                style
            ))
        }
    }
}
