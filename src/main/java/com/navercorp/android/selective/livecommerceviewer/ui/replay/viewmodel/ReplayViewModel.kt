/*
 * Drives the replay highlight index: it turns the replay indices in playbackState2 into list rows,
 * marks the selected one, and picks row and diff-callback types by video orientation. The row list
 * is rebuilt whenever product data, orientation, selection or the enabled state changes, but only
 * while isFlagEnabled holds. Player callbacks supply the video size, which sets orientation, and a
 * play-started signal. A highlight index carried in requestInfo becomes a single seek once
 * playback has started and highlights exist. Showing the chat closes the index and remembers
 * whether to reopen it when the chat hides.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.recyclerview.widget.DiffUtil
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.listener.PlayerEventListener
import app.live.replay.ScreenOrientation
import app.live.replay.CalreDexReplayHighlightDisplayInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getAspectRatio
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.DurationFormatter
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight.ReplayHighlightItem
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight.ReplayHighlightLiveItem
import app.live.viewer.LiveInfoObserver

internal class ReplayViewModel(override val dataStore: LiveInfoObserver) : CalreDexViewerReplayBaseViewModel(), PlayerEventListener, PlayerListener {
    // Remembers whether the highlight index was open when the chat was shown, so it can be reopened afterwards
    private var resumeOnShow = false

    /**
     * Stays null until the first video size arrives, and currentOrientation treats null as
     * portrait.
     */
    private val landscapeState = MutableLiveData<Boolean>()

    private val selectedHighlight = MutableLiveData<CalreDexReplayHighlightDisplayInfo?>()

    private val highlightList = MediatorLiveData<List<RecyclerItem<*>>>()
    /**
     * Observers are not notified when a rebuild produces a list equal to the previous one.
     */
    val highlightListData = highlightList.distinctUntilChanged()

    /**
     * False when the product value is null or has no replay indices.
     */
    val hasHighlightsData: LiveData<Boolean> = productLiveData.map {
        !it?.replayIndices.isNullOrEmpty()
    }

    /**
     * Null when nothing is selected or the selected highlight has no indexTime.
     */
    val selectedTimeData: LiveData<Long?> = selectedHighlight.map { info ->
       info?.result?.indexTime?.let { indexTime ->
           DurationFormatter.parseDuration(indexTime)
        }
    }

    /**
     * Its value stays null until onPlayStarted, so seekToHighlight can check whether playback has
     * started.
     */
    private val playStarted = MutableLiveData<Unit>()
    val seekTime: MediatorLiveData<Long> = MediatorLiveData()

    init {
        bindView()
        observeSources()
        observeSeekIndex()
    }

    override val shoppingViewModel get() = dataStore

    /**
     * Builds one row per highlight and flags the row whose id matches the selection. For example,
     * with ids 5, 7 and 9 and id 7 selected, only the second row is selected. Both branches build
     * the same display info; only the row class differs. Missing indices give an empty list.
     */
    private fun buildHighlightItems(): List<RecyclerItem<*>> {
        val currentId = selectedHighlight.value?.result?.id
        val highlights = playbackState2?.replayIndices ?: return arrayListOf()

        return highlights.map { highlight ->
            when (currentOrientation()) {
                ScreenOrientation.PORTRAIT -> ReplayHighlightLiveItem(
                    highlightInfo = CalreDexReplayHighlightDisplayInfo(
                        result = highlight,
                        isSelected = currentId == highlight.id,
                        isEncodedThumbnail = highlight.thumbnailImage.isNotNullOrBlank
                    ),
                    onClickItem = ::updateSelectedHighlight
                )

                ScreenOrientation.LANDSCAPE -> ReplayHighlightItem(
                    highlightInfo = CalreDexReplayHighlightDisplayInfo(
                        result = highlight,
                        isSelected = currentId == highlight.id,
                        isEncodedThumbnail = highlight.thumbnailImage.isNotNullOrBlank
                    ),
                    onClickItem = ::updateSelectedHighlight
                )
            }
        }
    }

    private fun currentOrientation(): ScreenOrientation {
        // Landscape requires a ratio strictly above 1.0, so a square video counts as portrait.
        return if (landscapeState.value ?: false) ScreenOrientation.LANDSCAPE else ScreenOrientation.PORTRAIT
    }

    private fun observeSources() {
        highlightList.run {
            // Each source triggers a full rebuild, because rows depend on all four values at once.
            addSource(productLiveData) { updateHighlightList(this) }
            addSource(landscapeState) { updateHighlightList(this) }
            addSource(selectedHighlight) { updateHighlightList(this) }
            addSource(enabledLiveData) { updateHighlightList(this) }
        }
    }

    private fun updateHighlightList(target: MediatorLiveData<List<RecyclerItem<*>>>) {
        // While disabled, the list keeps its last value; onReadyChanged is what empties it.
        if (!isFlagEnabled) return
        target.value = buildHighlightItems()
    }

    /**
     * Reads the orientation at call time, so it only matches rows built under that same
     * orientation.
     */
    fun createDiffCallback(): DiffUtil.ItemCallback<RecyclerItem<*>> {
        return when (currentOrientation()) {
            ScreenOrientation.PORTRAIT -> ReplayHighlightLiveItem.diffCallback
            ScreenOrientation.LANDSCAPE -> ReplayHighlightItem.diffCallback
        }
    }

    private fun observeSeekIndex() {
        // Without a requested index, seekTime never gets a source and never emits.
        requestInfo.highlightIndex?.let { index ->
            seekTime.addSource(playStarted) {
                seekToHighlight(index, seekTime)
            }

            seekTime.addSource(productLiveData) {
                seekToHighlight(index, seekTime)
            }
        }
    }

    // Seeks to the highlight at the given index once playback has started and the highlights are known
    private fun seekToHighlight(
        index: Int,
        seekTime: MediatorLiveData<Long>
    ) {
        // Either source may fire first, so both conditions are checked on every call.
        val highlights = playbackState2?.replayIndices ?: return
        if (playStarted.value == null) return

        // An out-of-range index leaves both sources attached, so a later product update retries.
        // For example, index 2 with two highlights does nothing.
        if (index < 0 || index >= highlights.size) return

        seekTime.value = DurationFormatter.parseDuration(highlights[index].indexTime)
        // Removing the parameter and both sources makes the seek happen only once.
        requestInfo.removeParameter(ViewerConstants.INDEX_PARAM)
        seekTime.removeSource(playStarted)
        seekTime.removeSource(productLiveData)
    }

    private fun updateActiveState(active: Boolean) {
        // Deactivating also clears the selection, so no row stays highlighted.
        if (!active) updateSelectedHighlight(null)
        // setEnabled is called only when the state actually changes.
        if (isFlagEnabled != active) {
            shoppingViewModel.setEnabled(active)
        }
    }

    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)
        if (!isReady) {
            // Leaving the ready state also empties the rows and drops any pending reopen.
            highlightList.value = arrayListOf()
            setResumeOnShow(false)
        }
    }

    override fun onChatVisibleChanged(visible: Boolean) {
        if (visible) {
            updateSelectedHighlight(null)
            // Records whether the index was open before closing it, so hiding the chat can restore
            // it.
            setResumeOnShow(isFlagEnabled)
            updateActiveState(false)
        } else if (resumeOnShow) {
            updateActiveState(true)
            setResumeOnShow(false)
        }
    }

    fun toggleHighlightIndex() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_INDEX_ON)
        updateActiveState(!isFlagEnabled)
    }

    private fun updateLandscapeState(width: Int?, height: Int?) {
        landscapeState.value = getAspectRatio(width, height) > 1.0f
    }

    private fun setResumeOnShow(resume: Boolean) {
        resumeOnShow = resume
    }

    private fun updateSelectedHighlight(info: CalreDexReplayHighlightDisplayInfo?) {
        selectedHighlight.value = info
    }

    override fun onPlayStateChanged(playWhenReady: Boolean) {
        // Any play-state change closes the index, whether playback is paused or resumed.
        updateActiveState(false)
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        updateLandscapeState(width, height)
    }

    override fun onLoadingChanged(value: Boolean) = Unit

    override fun onPlayStarted() {
        playStarted.value = Unit
    }
}
