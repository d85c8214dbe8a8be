/*
 * Builds a bottom sheet of replay options for the player manager handed to showFor: share,
 * playback speed, subtitles, resolution and report. showFor must store the manager before the
 * sheet is shown, because onViewCreated reads it once to decide whether the player rows get state
 * and click handlers at all. Each visible row is collected in mainList; tapping speed, subtitle or
 * resolution fills the one shared adapter and swaps every main row for rvSubList. Picks in that
 * list, share and report taps all go to the view model taken from the parent fragment, so with no
 * such parent they do nothing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.naver.prismplayer.player.Player
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeedOptions
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getLiveModeName
import com.navercorp.android.selective.livecommerceviewer.prismplayer.hasQualities
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrueValue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleIf
import com.navercorp.android.selective.livecommerceviewer.tools.extension.showView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.OptionListAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerBottomSheetFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.applyActionAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.applyActionAccessibilityWithText
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.applyNoticeAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.applyNoticeAccessibilityWithText
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.populateDefaultOptions
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.populateQualityOptions
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.setCheckedIndicator
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.trackLabel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import analytics.AnalyticsEvent
import res.R
import databinding.ReplayMoreBinding

internal class ReplayMoreDialogFragment : CalreDexViewerBottomSheetFragment() {

    companion object {
        /**
         * Used as the fragment tag when showFor shows the sheet.
         */
        private val TAG = ReplayMoreDialogFragment::class.java.simpleName
    }

    override val resId: Int = R.layout.replay_more

    private var _binding: ReplayMoreBinding? = null
    /**
     * Throws until onViewCreated assigns _binding; the lazy view fields below read it once, on
     * first use, and keep those views afterwards.
     */
    private val binding get() = _binding!!
    private val tvMore by lazy { binding.tvMore }
    private val layoutShare by lazy { binding.layoutShare }
    private val layoutPlaybackSpeed by lazy { binding.layoutPlaybackSpeed }
    private val tvPlaybackSpeedOption by lazy { binding.tvPlaybackSpeedOption }
    private val layoutSubtitle by lazy { binding.layoutSubtitle }
    private val tvSubtitleOption by lazy { binding.tvSubtitleOption }
    private val tvResolutionOption by lazy { binding.tvResolutionOption }
    private val tvResolutionTitle by lazy { binding.tvResolutionTitle }
    private val layoutResolution by lazy { binding.layoutResolution }
    private val layoutReport by lazy { binding.layoutReport }
    // Shares the view model of the enclosing CalreDexViewerBaseFragment, if there is one.
    private val replayMoreViewModel by lazy {
        findParentFragment<CalreDexViewerBaseFragment>()?.let { ViewModelProvider(it).get(CalreDexViewerReplayMoreViewModel::class.java) }
    }
    private val rvSubList by lazy { binding.rvSubList }
    /**
     * Holds every row that showSubList hides when a sub list opens; rows are added only by the
     * setup steps that also wire them.
     */
    private val mainList by lazy { mutableListOf<View>() }
    /**
     * One adapter serves the speed, subtitle and resolution lists; each tap refills it, and any
     * picked item is forwarded unchanged to the view model.
     */
    private val adapter by lazy {
        OptionListAdapter { item ->
            replayMoreViewModel?.onItemSelected(item)
        }
    }
    /**
     * Set by showFor and cleared in onDestroy; if it is null when the view is created, the player
     * rows are left unwired.
     */
    private var playerManager: CalreDexPrismPlayerManager? = null

    fun showFor(childFragmentManager: FragmentManager, playerManager: CalreDexPrismPlayerManager) {
        this.playerManager = playerManager
        // The manager is stored before showing because onViewCreated, which runs after show, reads
        // it.
        super.show(childFragmentManager, TAG)
    }

    override fun onDestroy() {
        playerManager = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base sheet inflates resId into bottomSheetContents, so its first child is the
        // replay_more root that gets bound here.
        val inflated = rootBinding.bottomSheetContents.getChildAt(0)
        _binding = ReplayMoreBinding.bind(inflated)

        initViews()
        // Runs after initViews because the accessibility labels copy the option texts that
        // initViews has just set.
        bindOptionLabels()
    }

    private fun initViews() {
        // The header belongs to the main list, so it is hidden too while a sub list is shown.
        mainList.add(tvMore)
        rvSubList.adapter = adapter
        setupShareLayout()
        setupPlayerOptions()
        setupReportLayout()
    }

    private fun setupShareLayout() {
        val isShareEnable = ShoppingLiveViewerSdkUiConfigsManager.isShareEnable()
        // A disabled share row is hidden and never joins mainList or gets a listener.
        layoutShare.setVisibleIf(isShareEnable)
        if (isShareEnable) {
            mainList.add(layoutShare)
            layoutShare.setDebouncedClickListener {
                replayMoreViewModel?.apply { shareReplay() }
            }
        }
    }

    private fun setupPlayerOptions() {
        // Any early return here leaves the speed, subtitle and resolution rows at their layout
        // defaults, with no listeners and outside mainList.
        val manager = playerManager ?: return
        val player = manager.prismPlayer ?: return
        val info = replayMoreViewModel?.requestInfo
        if (isTrueValue(replayMoreViewModel?.isBlind) || info == null) {
            return
        }
        bindOptionStates(info, player, manager)
        setupOptionClicks(player, manager)
    }

    private fun bindOptionStates(
        info: CalreDexViewerRequestInfo,
        player: Player,
        manager: CalreDexPrismPlayerManager
    ) {
        // All three rows join mainList even when the lines below hide them; hiding them again
        // later has no visible effect.
        mainList.addAll(listOf(layoutPlaybackSpeed, layoutSubtitle, layoutResolution))
        layoutPlaybackSpeed.setVisibleIf(manager.isPlaybackSpeedEnabled(info))
        // The label comes from the player's current speed: 1.25f times 100 rounds to 125 and picks
        // the PlaybackSpeed whose speed is 125; no match, or no player, falls back to SPEED_100.
        tvPlaybackSpeedOption.text = getString(manager.playbackSpeed.labelResId)
        layoutSubtitle.setVisibleIf(manager.isSubtitleEnabled())
        tvSubtitleOption.text = player.getLiveModeName()
        tvResolutionTitle.setCheckedIndicator(replayMoreViewModel?.pageActive)
        layoutResolution.setVisibleIf(player.hasQualities())

        // With no video track, the resolution text keeps whatever the layout provides.
        player.videoTrack?.let { tvResolutionOption.text = trackLabel(it) }
    }

    private fun setupOptionClicks(
        player: Player,
        playerManager: CalreDexPrismPlayerManager
    ) {
        layoutPlaybackSpeed.setDebouncedClickListener {
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_SPEED)
            // Opens the speed list only when populateSubList fills it; otherwise showSubList asks
            // the view model to hide the options.
            showSubList { populateSubList(playerManager) }
        }
        layoutSubtitle.setDebouncedClickListener {
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_CAPTION)
            showSubList { adapter.populateDefaultOptions(player) }
        }
        layoutResolution.setDebouncedClickListener {
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION)
            showSubList {
                adapter.populateQualityOptions(
                    player = player,
                    isDvPlayer = replayMoreViewModel?.playerReadyNow == true
                )
            }
        }
    }

    private fun bindOptionLabels() {
        layoutShare.applyNoticeAccessibility()
        // The labels take the texts as they are now; later changes to the option texts do not
        // update them.
        layoutSubtitle.applyNoticeAccessibilityWithText(tvSubtitleOption.text.toString())
        layoutResolution.applyActionAccessibilityWithText(tvResolutionOption.text.toString())
        layoutReport.applyActionAccessibility()
    }

    private fun populateSubList(playerManager: CalreDexPrismPlayerManager): Boolean {
        val requestInfo = replayMoreViewModel?.requestInfo ?: return false
        // Checked again at tap time, so a video that no longer allows speed changes closes the
        // options instead of showing the list.
        if (!playerManager.isPlaybackSpeedEnabled(requestInfo)) return false

        val current = playerManager.playbackSpeed
        // Replaces the adapter contents with a header and one item per speed, marking only the
        // entry equal to the current speed as selected; each item carries its PlaybackSpeed as
        // data for onItemSelected.
        adapter.updateItems(
            optionHeader = getString(R.string.sbsl_view_replay_speed),
            items = PlaybackSpeedOptions.getSpeeds().map {
                CalreDexViewerOptionItem(
                    title = getString(it.labelResId),
                    selected = current == it,
                    data = it
                )
            }
        )
        return true
    }

    private fun showSubList(subListProvider: () -> Boolean) {
        // The provider fills the adapter and reports whether it had anything to show; true swaps
        // the main rows for the list, false closes the options through the view model.
        if (subListProvider()) {
            mainList.forEach { it.hideView() }
            rvSubList.showView()
        } else {
            replayMoreViewModel?.setOptionVisible(false)
        }
    }

    /** The speed the player plays at, as one of the speed options. */
    private val CalreDexPrismPlayerManager.playbackSpeed: PlaybackSpeed
        get() = PlaybackSpeed.values().firstOrNull { it.speed == Math.round((prismPlayer?.playbackSpeed ?: 1f) * 100) }
            ?: PlaybackSpeed.SPEED_100

    /** A replay's video (not a live's stream, such as a time machine) may change its speed. */
    private fun CalreDexPrismPlayerManager.isPlaybackSpeedEnabled(info: CalreDexViewerRequestInfo): Boolean =
        info.isReplay && prismPlayer?.media?.isLive != true

    /** The video has subtitles to choose from. */
    private fun CalreDexPrismPlayerManager.isSubtitleEnabled(): Boolean = prismPlayer?.mediaTexts?.isNotEmpty() == true

    private fun setupReportLayout() {
        // The report row is added and shown only when isBroadcastReportEnabled() is true; a null
        // view model leaves it out too, because isTrue() is then false.
        if (replayMoreViewModel?.isBroadcastReportEnabled().isTrue().not()) return

        // The report row joins mainList only after the check above passes, so a hidden report row
        // is never part of it.
        mainList.add(layoutReport)
        layoutReport.showView()
        layoutReport.setDebouncedClickListener {
            // Tapping report only asks the view model to close the options; nothing else happens
            // here.
            replayMoreViewModel?.closeOptions()
        }
    }

}
