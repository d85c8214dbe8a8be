/*
 * Shows a bottom sheet of live-viewer options (share, subtitle, resolution, real-time latency mode
 * and report). Tapping an option row hides the main rows and shows one shared option sub-list in
 * their place. onViewCreated binds the inner layout first. setupLayout then wires the rows it
 * shows and records each in mainList, and setupAccessibility builds descriptions from the option
 * texts just written. showLiveMore must hand in the player manager before the view is created, or
 * the player rows are skipped; sub-list picks go to the view model of the parent page.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import analytics.AnalyticsEvent
import analytics.ClickArea
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.Player
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getLiveModeName
import com.navercorp.android.selective.livecommerceviewer.prismplayer.hasQualities
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.show
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.OptionListAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerBottomSheetFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import databinding.LiveMoreBottomSheetBinding
import res.R

internal class LiveMoreBottomSheet : CalreDexViewerBottomSheetFragment() {

    companion object {
        private val TAG = LiveMoreBottomSheet::class.java.simpleName
    }

    override val resId: Int = R.layout.live_more_bottom_sheet

    private var _binding: LiveMoreBottomSheetBinding? = null
    /**
     * Valid only between the bind in onViewCreated and onDestroyView; the !! throws outside that
     * window. The lazy view fields below read it on first use, so they must not be touched before
     * the bind.
     */
    private val binding get() = _binding!!

    private val tvMore by lazy { binding.tvMore }
    private val layoutShare by lazy { binding.layoutShare }
    private val layoutSubtitle by lazy { binding.layoutSubtitle }
    private val tvSubtitleOption by lazy { binding.tvSubtitleOption }
    private val tvResolutionOption by lazy { binding.tvResolutionOption }
    private val tvResolutionTitle by lazy { binding.tvResolutionTitle }
    private val tvRealTimeMode by lazy { binding.tvRealTimeMode }
    private val tvRealTimeOption by lazy { binding.tvRealTimeOption }
    private val layoutResolution by lazy { binding.layoutResolution }
    private val layoutRealTimeMode by lazy { binding.layoutRealTimeMode }
    private val layoutReport by lazy { binding.layoutReport }
    private val rvSubList by lazy { binding.rvSubList }

    /**
     * Null when there is no parent page (CalreDexViewerBaseFragment). Every call through it then does nothing.
     */
    private val liveMoreViewModel by lazy {
        findParentFragment<CalreDexViewerBaseFragment>()?.let { fragment ->
            ViewModelProvider(fragment).get(CalreDexViewerLiveMoreViewModel::class.java)
        }
    }

    /**
     * Set by showLiveMore, read once by bindPlayerState during onViewCreated, and released in
     * onDestroy.
     */
    private var playerManager: CalreDexPrismPlayerManager? = null

    /**
     * Rows hidden together when a sub-list opens. Each setup step adds only rows it has wired, so
     * a row skipped by setupShare or setupReport is never hidden here.
     */
    private val mainList: MutableList<View> by lazy { mutableListOf() }

    /**
     * One adapter serves all three sub-lists, and each toggle overwrites its items. A pick is
     * dropped when there is no parent view model.
     */
    private val adapter: OptionListAdapter by lazy {
        OptionListAdapter { item ->
            liveMoreViewModel?.onOptionSelected(item)
        }
    }

    /**
     * Must run after setupLayout, because the subtitle, resolution and real-time descriptions copy
     * option texts written in updatePlayerInfo; later text changes are not reflected.
     */
    private fun setupAccessibility() {
        layoutShare.let { view ->
            view.applyNoticeAccessibility()
        }
        layoutSubtitle.let { view ->
            view.applyNoticeAccessibilityWithText(tvSubtitleOption.text.toString())
        }
        layoutResolution.let { view ->
            view.applyActionAccessibilityWithText(tvResolutionOption.text.toString())
        }
        layoutRealTimeMode.let { view ->
            view.contentDescription =
                "${tvRealTimeMode.text}. ${tvRealTimeOption.text}"
            view.setAccessibility(
                AccessibilityRole.BUTTON,
                R.string.live_more_real_time_mode_hint
            )
        }
        layoutReport.let { view ->
            view.applyActionAccessibility()
        }
    }

    private fun setupShare() {
        ShoppingLiveViewerSdkUiConfigsManager.isShareEnable().let { isEnable ->
            layoutShare.apply {
                setVisible(isEnable)
                // Non-local return out of setupShare: a disabled share row is hidden, gets no
                // listener and stays out of mainList.
                if (isEnable.not()) return
                mainList.add(this)
                setThrottledClickListener {
                    liveMoreViewModel?.requestShareAgreement()
                }
            }
        }
    }

    private fun bindPlayerState() {
        val manager = playerManager
        val player = manager?.prismPlayer
        // Player rows are set up only when the manager and its prismPlayer both exist and the view
        // model's busy flag is not true; otherwise they keep their layout state and are not added
        // to mainList.
        if (manager != null && player != null) {
            if (liveMoreViewModel?.busy.isTrue().not()) {
                updatePlayerInfo(player, manager)

                layoutSubtitle.setThrottledClickListener {
                    // The click lambdas capture this player instance; the Boolean each populate
                    // call returns decides whether the sub-list opens.
                    toggleSubList { adapter.populateDefaultOptions(player) }
                }

                layoutResolution.setThrottledClickListener {
                    ClickLogger.logClick(ClickArea.LIVE_RESOLUTION)
                    toggleSubList {
                        adapter.populateQualityOptions(
                            player = player,
                            isDvPlayer = liveMoreViewModel?.playerRunning == true
                        )
                    }
                }

                layoutRealTimeMode.setThrottledClickListener {
                    ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REALTIME_MODE) // event 기록

                    toggleSubList { updateLatencyModes(player) }
                }
            }
        }
    }

    private fun updatePlayerInfo(player: Player, playerManager: CalreDexPrismPlayerManager) {
        // All three rows join mainList even when the setVisible calls below hide them.
        mainList.addAll(listOf(layoutSubtitle, layoutResolution, layoutRealTimeMode))

        layoutSubtitle
            .setVisible(player.mediaTexts.isNotEmpty())
            .let {
                // The let block runs whatever the visibility, so the mode name is written even for
                // a hidden row.
                tvSubtitleOption.text = player.getLiveModeName()
            }

        tvResolutionTitle.apply {
            setCheckedIndicator(liveMoreViewModel?.pageActive == true)
        }

        layoutResolution
            .setVisible(player.hasQualities())
            .let {
                // With no video track the resolution text keeps its layout value.
                player.videoTrack?.let { label ->
                    tvResolutionOption.text = trackLabel(label)
                }
            }

        // The real-time mode option is not offered for Dolby Vision media.
        val isRealTimeModeVisible =
            (player.source as? com.naver.prismplayer.LiveMediaSource)?.isLowLatency == true &&
                player.media?.mediaDimension?.hdrType != HdrType.DOLBY_VISION
        // Shown only for a low-latency LiveMediaSource whose HDR type is not Dolby Vision; with
        // null media the hdrType comparison is null != DOLBY_VISION, so it does not block the row.
        layoutRealTimeMode
            .setVisible(isRealTimeModeVisible)

        tvRealTimeOption.text =
            when (player.liveLatencyMode) {
                // Any mode other than LOW_LATENCY shows the reduced-latency text.
                LiveLatencyMode.LOW_LATENCY -> CalreDexViewerLiveMoreViewModel.getLowLatencyModeText()
                else -> CalreDexViewerLiveMoreViewModel.getReducedLatencyModeText()
            }
    }

    private fun setupReport() {
        // Returns only when the view model exists and says reporting is unavailable; the row then
        // keeps its layout state and stays out of mainList.
        if (liveMoreViewModel?.isBroadcastReportAvailable()?.not().orFalse()) return
        layoutReport
            .apply {
                mainList.add(this)
                show()
                setThrottledClickListener { liveMoreViewModel?.onReportDismissed() }
            }
    }

    private fun setupLayout() {
        // tvMore is always in mainList, so it is hidden whenever a sub-list opens.
        mainList.add(tvMore)

        // The adapter is attached before any row listener that could fill it; the later steps each
        // append their own rows to mainList.
        setupSubList()
        setupShare()
        bindPlayerState()
        setupReport()
    }

    /**
     * Always returns true, so the latency sub-list always opens; exactly one of the two items is
     * selected when the player's mode is one of them, and data carries the mode onOptionSelected
     * receives.
     */
    private fun updateLatencyModes(player: Player): Boolean {
        adapter.updateItems(
            optionHeader = ResourceUtils.getString(R.string.live_more_real_time_mode_title),
            items = listOf(
                CalreDexViewerOptionItem(
                    title = ResourceUtils.getString(R.string.live_more_reduced_latency_title),
                    description = ResourceUtils.getString(R.string.live_more_reduced_latency_description),
                    selected = player.liveLatencyMode == LiveLatencyMode.REDUCED_LATENCY,
                    data = LiveLatencyMode.REDUCED_LATENCY
                ),
                CalreDexViewerOptionItem(
                    title = ResourceUtils.getString(R.string.live_more_low_latency_title),
                    description = ResourceUtils.getString(R.string.live_more_low_latency_description),
                    selected = player.liveLatencyMode == LiveLatencyMode.LOW_LATENCY,
                    data = LiveLatencyMode.LOW_LATENCY
                )
            )
        )
        return true
    }

    private fun toggleSubList(showSubList: () -> Boolean) {
        // True hides every mainList row and shows the sub-list; false leaves the main rows as they
        // are and only clears the view model's loading flag.
        if (showSubList.invoke()) {
            mainList.forEach { view -> view.hide() }
            rvSubList.show()
        } else {
            liveMoreViewModel?.setLoading(false)
        }
    }

    fun showLiveMore(childFragmentManager: FragmentManager, playerManager: CalreDexPrismPlayerManager) {
        // Stored before show, because the fragment is shown later and bindPlayerState reads this
        // field in onViewCreated.
        this.playerManager = playerManager
        show(childFragmentManager, TAG)
    }

    override fun onDestroy() {
        // A view created after this point finds no manager and skips the player rows.
        playerManager = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the first child of the base sheet's content container rather than to the
        // fragment's root view.
        _binding = LiveMoreBottomSheetBinding.bind(rootBinding.bottomSheetContents.getChildAt(0))

        setupLayout()
        setupAccessibility()
    }

    private fun setupSubList() {
        // Called first in setupLayout, so the list has its adapter before any row can open it.
        rvSubList.adapter = this@LiveMoreBottomSheet.adapter
    }
}
