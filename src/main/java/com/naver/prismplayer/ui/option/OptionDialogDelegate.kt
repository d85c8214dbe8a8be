/*
 * Builds the player's options sheet: a root menu of rows for video quality, text track, speed and
 * scale mode, plus one shared list that each row fills with its own choices. onViewCreated
 * registers the delegate as a player listener, labels each row with its current value, orders and
 * hides rows, and wires their clicks to the build methods. Each build method replaces
 * itemClickListener and calls displayItems, which reveals the list. Tapping an item runs the
 * current itemClickListener, which applies the choice to the player or uiContext and dispatches a
 * view event, then dismisses the host held in container. onDismiss unregisters the listener and
 * runs the dismiss callback; a loaded ad or a state change on non-live playback also closes the
 * sheet.
 */
package com.naver.prismplayer.ui.option

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerListener as PlayerEventListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.getSelectedVideoTrackId
import com.naver.prismplayer.player.getVideoTrackGroup
import com.naver.prismplayer.player.groupKey
import com.naver.prismplayer.player.isPlaybackSpeedSupported
import com.naver.prismplayer.player.setTextTrack
import com.naver.prismplayer.player.setVideoTrackId
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.utils.ObservableValue
import com.naver.prismplayer.utils.current
import com.naver.prismplayer.videoadvertise.AdEvent

/**
 * Reference implementation of [OptionSheet] that provides default menu options and rendering
 * logic.
 * Developers may override this wholesale or provide custom menu options.
 *
 * @param uiContext UI components, player instance and view connected with the playback.
 * @param menuItems options to appear on the UI
 * @param nameProvider factory object that generates names on all option's buttons and labels
 * @param onDismissCallback option sheet dismiss callback
 *
 * @see OptionSheet
 * @see MenuItemType
 * @see OptionDisplayNameProvider
 */
open class OptionDialogDelegate @JvmOverloads constructor(
        val uiContext: UiContext,
        private val menuItems: List<MenuItemType> = MenuItemType.defaultMenuItems(),
        protected val nameProvider: OptionDisplayNameProvider = OptionDisplayNameProvider(),
        private val onDismissCallback: (() -> Unit)? = null) : OptionSheet, PlayerEventListener {
    /**
     * Returned as the title and used as the log tag for the warning in buildTextTrackOptions.
     */
    val tag: String = "DefaultDialogDelegate"

    override fun getTitle(): String = tag

    override fun getOptionsAdapter(): UiContext = uiContext

    override fun getSelection(): DialogHost? = container

    /**
     * container is the host this delegate dismisses and whose view displayItems edits; until one
     * is set here, dismissDialog and all build methods do nothing.
     */
    override fun setSelection(value: DialogHost?) {
        container = value
    }

    /**
     * Holds the handler for the list now shown; each build method or showOptions replaces it, and
     * a tap reads it at click time, so it goes to the handler of the last list set up.
     */
    protected var itemClickListener: ((View, OptionItem, Int) -> Unit)? = null

    /**
     * One adapter is shared by every submenu; showing a new list replaces its items rather than
     * creating a new adapter.
     */
    private val adapter = OptionAdapter()

    /**
     * Filled from the playbackSpeeds resource in onViewCreated, and only when a player exists;
     * reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var speedList: IntArray

    private var container: DialogHost? = null

    inner class OptionAdapter : RecyclerView.Adapter<OptionViewHolder>() {
        /**
         * Assigning a new list redraws every row through notifyDataSetChanged; no diffing is done.
         */
        var items: List<OptionItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_option, parent, false)
            return OptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val item = items[position]
            val optionName = item.displayName
            holder.optionText.setText(optionName.text)
            holder.optionText.setTypeface(null,
                    if (item.checked) Typeface.BOLD else Typeface.NORMAL)
            holder.firstLabel.setText(optionName.label1)
            holder.secondLabel.setText(optionName.label2)
            holder.thirdLabel.setText(optionName.label3)
            // Only the second label collapses when empty; the first and third stay laid out even
            // with empty text.
            holder.secondLabel.visibility = if (optionName.label2.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // INVISIBLE rather than GONE keeps the check mark's space reserved on unchecked rows.
            holder.selectedImage.visibility = if (item.checked) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            // 아이템 활성/비활성 처리.
            holder.itemView.alpha = if (item.enabled) {
                1f
            } else {
                0.3f
            }
            // A disabled view does not deliver clicks, so the listener below fires only for
            // enabled items.
            holder.itemView.isEnabled = item.enabled
            // Reads adapterPosition at click time rather than the bound position, so the item
            // passed matches the row's current place even if the list changed after binding; the
            // sheet is dismissed after every tap, even with no listener set.
            holder.itemView.setOnClickListener {
                itemClickListener?.invoke(holder.itemView, items[holder.adapterPosition],
                        holder.adapterPosition)
                dismissDialog()
            }
        }
    }

    /**
     * Caches the five views of item_option; each lookup uses !!, so a layout missing any of these
     * ids throws NullPointerException when a row is created.
     */
    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var selectedImage: ImageView = itemView.findViewById<ImageView>(R.id.selectedImage)!!
        var optionText: TextView = itemView.findViewById<TextView>(R.id.optionText)!!
        var firstLabel: TextView = itemView.findViewById<TextView>(R.id.label1)!!
        var secondLabel: TextView = itemView.findViewById<TextView>(R.id.label2)!!
        var thirdLabel: TextView = itemView.findViewById<TextView>(R.id.label3)!!
    }

    /**
     * Does nothing while no host is set.
     */
    private fun dismissDialog() {
        container?.dismiss()
    }

    /**
     * Needs a host, its activity and a player, or nothing changes. One row is made per speedList
     * entry and checked when it equals the player's repeatMode; for example, if speedList held
     * three values and repeatMode equalled the second, only the second row is checked.
     */
    private fun buildSpeedOptions() {
        container?.let { dialog ->
            dialog.activity?.let { activity ->
                uiContext.player?.let { player ->
                    val currentSpeed = player.repeatMode
                    val options = speedList.mapIndexed { index, speed ->
                        val name = nameProvider.createOption(activity.baseContext, speed)
                        val isChecked = speedList[index] == currentSpeed
                        OptionItem(name, isChecked, speed)
                    }
                    // The tag carries the speed value; it is written back to repeatMode and
                    // reported as a -12 view event paired with PLAYBACK_SPEED, whereas opening a
                    // submenu reports -4.
                    itemClickListener = { view, item, _ ->
                        (item.tag as? Int)?.let { speed ->
                            uiContext.player?.repeatMode = speed
                            uiContext.listeners.dispatchViewEvent(view, -12,
                                    MenuItemType.PLAYBACK_SPEED to item.tag)
                        }
                    }
                    // With an empty speedList nothing is shown, though itemClickListener has
                    // already been replaced above.
                    if (options.isNotEmpty()) {
                        displayItems(options)
                    }
                }
            }
        }
    }

    /**
     * Offers exactly two scale modes, tagged 0 and 2, and checks the one equal to
     * uiContext.scaleMode; their names come from nameProvider.createSpeedOption.
     */
    private fun buildScaleModeOptions() {
        container?.let { dialog ->
            dialog.activity?.let { activity ->
                val adjustModes = arrayListOf(
                        OptionItem(nameProvider.createSpeedOption(activity.baseContext, 0), uiContext.scaleMode.value == 0, 0),
                        OptionItem(nameProvider.createSpeedOption(activity.baseContext, 2), uiContext.scaleMode.value == 2, 2))
                itemClickListener = { view, item, _ ->
                    (item.tag as? Int)?.let { scaleMode ->
                        (uiContext.scaleMode as ObservableValue<Int>).value = scaleMode
                        uiContext.listeners.dispatchViewEvent(view, -12,
                                MenuItemType.SCALE_MODE to item.tag)
                    }
                }
                if (adjustModes.isNotEmpty()) {
                    displayItems(adjustModes)
                }
            }
        }
    }

    /**
     * The first row turns text off and is checked when the player has no mediaText; each track
     * follows, checked when it equals the current mediaText.
     */
    private fun buildTextTrackOptions() {
        container?.let { dialog ->
            dialog.activity?.let { activity ->
                uiContext.player?.let { player ->
                    player.mediaTexts.let { textTracks ->
                        val options = mutableListOf<OptionItem>()
                        val textOff = nameProvider.createPlayerOption(activity.baseContext, null)
                        // Built without a MediaText tag, so the handler below takes its else
                        // branch and clears the track.
                        options += OptionItem(textOff, uiContext.player?.mediaText == null)
                        for (track in textTracks) {
                            val item = nameProvider.createPlayerOption(activity.baseContext, track)
                            options += OptionItem(item, track == uiContext.player?.mediaText, track)
                        }

                        // Any tag that is not a MediaText, including the off row's, turns text
                        // off; otherwise the track is selected by its id and that id is reported
                        // with TEXT_TRACK.
                        itemClickListener = { view, item, _ ->
                            if (item.tag is MediaText) {
                                uiContext.player?.let { player ->
                                    player.setTextTrack((item.tag as MediaText).id)
                                }
                                uiContext.listeners.dispatchViewEvent(view, -12, MenuItemType.TEXT_TRACK to (item.tag as MediaText).id)
                            } else {
                                uiContext.player?.let { player ->
                                    player.setTextTrack(null)
                                }
                                uiContext.listeners.dispatchViewEvent(view, -12, MenuItemType.TEXT_TRACK to null)
                            }
                        }
                        if (options.isNotEmpty()) {
                            displayItems(options)
                        }
                        // Returning here means the warning below is reached only when there is a
                        // host and activity but no player.
                        return
                    }
                }

                Logger.warn(tag, "onClickSubtitle: media is null")
            }
        }
    }

    /**
     * Open so a subclass can build its own quality list. Tracks are reduced to the first one for
     * each groupKey, so two tracks sharing a key show as one row; a row is checked when its id
     * equals the selected track id.
     */
    protected open fun buildVideoQualityOptions() {
        container?.let { dialog ->
            dialog.activity?.let { activity ->
                val videoQualities = uiContext.player?.getVideoTrackGroup()?.tracks?.distinctBy { it.groupKey }?.map { videoTrack ->
                    OptionItem(nameProvider.createQualityOption(activity.baseContext, videoTrack), videoTrack.id == uiContext.player?.getSelectedVideoTrackId(), videoTrack)
                }
                // No player, no track group or no tracks returns before itemClickListener is
                // replaced, leaving the current list and handler untouched.
                if (videoQualities.isNullOrEmpty()) {
                    return
                }
                itemClickListener = { view, item, _ ->
                    (item.tag as? VideoTrack2)?.let { videoTrack ->
                        uiContext.player?.setVideoTrackId(videoTrack.id)
                        uiContext.listeners.dispatchViewEvent(view, -12,
                                MenuItemType.VIDEO_QUALITY to videoTrack.id)
                    }
                }
                displayItems(videoQualities)
            }
        }
    }

    /**
     * Shows custom options.
     *
     * @param optionItems option items to show to
     * @param onItemClick callback for the item selection
     */
    fun showOptions(optionItems: List<OptionItem>, onItemClick: (View, OptionItem, Int) -> Unit) {
        // The given handler replaces any built-in one, and as with those the host is dismissed
        // after it runs.
        itemClickListener = onItemClick
        displayItems(optionItems)
    }

    /**
     * The adapter update happens regardless, while the placeholder and list visibility changes
     * need a host with a view.
     */
    protected fun displayItems(optionItems: List<OptionItem>) {
        adapter.items = optionItems

        container?.view?.findViewById<View>(R.id.emptyView)?.let {
            it.visibility = View.GONE
        }
        container?.view?.findViewById<View>(R.id.optionList)?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.option_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a player the host is dismissed at once and no player listener is registered.
        val currentPlayer = uiContext.player ?: kotlin.run {
            dismissDialog()
            return
        }
        // Registered before the rows are set up so onAdEvent and onStateChanged can close the
        // sheet; onDismiss removes it.
        currentPlayer.addPlayerListener(this)

        uiContext.player?.let { player ->
            view.findViewById<RecyclerView>(R.id.optionList)?.let {
                it.adapter = adapter
                // The list stays hidden until a row's build method calls displayItems.
                it.visibility = View.GONE
            }

            // Loaded here because it needs the view's resources.
            speedList = view.resources.getIntArray(R.array.playbackSpeeds)

            // Each row's secondary text shows the current value through the same nameProvider call
            // its submenu uses.
            view.findViewById<TextView>(R.id.qualityOptionCheckedText)?.setText(nameProvider.createQualityOption(view.context, player.videoTrack).text)
            view.findViewById<TextView?>(R.id.textTrackCheckedText)?.setText(nameProvider.createPlayerOption(view.context, player.mediaText).text)
            view.findViewById<TextView>(R.id.speedOptionCheckedText)?.setText(nameProvider.createOption(view.context, player.repeatMode).text)
            view.findViewById<TextView?>(R.id.scaleModeCheckedText)?.setText(nameProvider.createSpeedOption(view.context, uiContext.scaleMode.value).text)

            // bringToFront moves a child to the end of its parent's child list, so in a parent
            // that lays out children in order, unlisted rows stay first and listed rows follow in
            // menuItems order; for [TEXT_TRACK, VIDEO_QUALITY] the text track row ends second to
            // last and the quality row last.
            for (menuItem in menuItems) {
                when (menuItem) {
                    MenuItemType.VIDEO_QUALITY -> {
                        view.findViewById<View?>(R.id.videoQualityOption)?.bringToFront()
                    }
                    MenuItemType.TEXT_TRACK -> {
                        view.findViewById<View?>(R.id.textTrackOption)?.bringToFront()
                    }
                    MenuItemType.PLAYBACK_SPEED -> {
                        view.findViewById<View?>(R.id.playbackSpeedOption)?.bringToFront()
                    }
                    MenuItemType.SCALE_MODE -> {
                        view.findViewById<View?>(R.id.scaleModeOption)?.bringToFront()
                    }
                    else -> {
                    }
                }
            }

            // Casting hides both the quality and scale mode rows.
            val isCasting = CastManager.isCastPlaybackAvailable(player)
            // Each row shows only if listed in menuItems and its own condition holds; hidden rows
            // still get their click listeners.
            view.findViewById<View?>(R.id.videoQualityOption)?.let { videoQualityMenu ->
                if (!isCasting && menuItems.contains(MenuItemType.VIDEO_QUALITY)) {
                    videoQualityMenu.visibility = View.VISIBLE
                } else {
                    videoQualityMenu.visibility = View.GONE
                }
                // The list is built before the -4 event is dispatched, so listeners get the event
                // after the new items are in the adapter.
                videoQualityMenu.setOnClickListener {
                    buildVideoQualityOptions()
                    uiContext.listeners.dispatchViewEvent(videoQualityMenu, -4, MenuItemType.VIDEO_QUALITY)
                }
            }
            view.findViewById<View?>(R.id.playbackSpeedOption)?.let { speedMenu ->
                if (player.isPlaybackSpeedSupported && menuItems.contains(MenuItemType.PLAYBACK_SPEED)) {
                    speedMenu.visibility = View.VISIBLE
                } else {
                    speedMenu.visibility = View.GONE
                }
                speedMenu.setOnClickListener {
                    buildSpeedOptions()
                    uiContext.listeners.dispatchViewEvent(speedMenu, -4, MenuItemType.PLAYBACK_SPEED)
                }
            }
            view.findViewById<View?>(R.id.textTrackOption)?.let { subtitleMenu ->
                if (player.mediaTexts.isNotEmpty() && menuItems.contains(MenuItemType.TEXT_TRACK)) {
                    subtitleMenu.visibility = View.VISIBLE
                } else {
                    subtitleMenu.visibility = View.GONE
                }
                subtitleMenu.setOnClickListener {
                    buildTextTrackOptions()
                    uiContext.listeners.dispatchViewEvent(subtitleMenu, -4, MenuItemType.TEXT_TRACK)
                }
            }
            view.findViewById<View?>(R.id.scaleModeOption)?.let { scaleModeMenu ->
                if (!isCasting && !uiContext.isLocked.current && !uiContext.isControlsLocked.current && menuItems.contains(MenuItemType.SCALE_MODE)) {
                    scaleModeMenu.visibility = View.VISIBLE
                } else {
                    scaleModeMenu.visibility = View.GONE
                }
                scaleModeMenu.setOnClickListener {
                    buildScaleModeOptions()
                    uiContext.listeners.dispatchViewEvent(it, -4, MenuItemType.SCALE_MODE)
                }
            }

            // Cancel reports CANCEL and then dismisses without going through itemClickListener.
            view.findViewById<View?>(R.id.cancelOption)?.run {
                setOnClickListener {
                    uiContext.listeners.dispatchViewEvent(it, -4, MenuItemType.CANCEL)
                    dismissDialog()
                }
            }
        }
    }

    /**
     * Unregisters from the player before running the caller's callback, so the callback sees the
     * delegate already detached.
     */
    override fun onDismiss() {
        super.onDismiss()
        uiContext.player?.removePlayerListener(this)
        onDismissCallback?.invoke()
    }

    /**
     * A loaded ad closes the sheet; other ad events are ignored.
     */
    override fun onAdEvent(event: AdEvent) {
        if (event.type == AdEvent.AdEventType.LOADED) {
            dismissDialog()
        }
    }

    /**
     * On non-live playback any state change closes the sheet, while live playback keeps it open; a
     * missing player closes it too.
     */
    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
        val player = uiContext.player ?: kotlin.run {
            dismissDialog()
            return
        }
        if (!player.isLive) {
            dismissDialog()
        }
    }

    companion object {
        /**
         * Same as the constructor, with the same defaults, exposed as a static for Java callers.
         */
        @JvmStatic
        @JvmOverloads
        fun create(uiContext: UiContext,
                   menuItems: List<MenuItemType> = MenuItemType.defaultMenuItems(),
                   nameProvider: OptionDisplayNameProvider = OptionDisplayNameProvider(),
                   onDismissCallback: (() -> Unit)? = null): OptionDialogDelegate {
            return OptionDialogDelegate(uiContext, menuItems, nameProvider, onDismissCallback)
        }

        /**
         * Builds a delegate with create and hands it to DialogHost.show with the given
         * fragmentManager.
         */
        @JvmStatic
        @JvmOverloads
        fun show(fragmentManager: FragmentManager, uiContext: UiContext,
                 menuItems: List<MenuItemType> = MenuItemType.defaultMenuItems(),
                 nameProvider: OptionDisplayNameProvider = OptionDisplayNameProvider(),
                 onDismissCallback: (() -> Unit)? = null) {
            DialogHost.show(fragmentManager,
                create(uiContext, menuItems, nameProvider, onDismissCallback))
        }
    }
}
