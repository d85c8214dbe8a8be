/*
 * Binds a short clip overlay picture-in-picture player view to LiveData streams on its view model
 * and turns their values into player calls and view updates. The init block registers every
 * observer with observeForever, so unbind must be called before the controller is dropped; it
 * removes those same observers and cancels the coroutine scope. Playback info arriving from the
 * view model is loaded into the player and then copied into OverlayPipBackInfoHolder. The restart
 * path later reloads the source from that holder, so the two paths share it as state.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import state.OverlayStateInfo
import com.airbnb.lottie.LottieAnimationView
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getScaleType
import com.navercorp.android.selective.livecommerceviewer.prismplayer.loadForCalreDex
import com.navercorp.android.selective.livecommerceviewer.prismplayer.playerSource
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleOrGone
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadUrl
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPipOverlayLayout
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CalreDexViewerShortClipOverlayPipViewController internal constructor(
    private val prismPlayerView: View,
    private val player: Player,
    private val viewModel: ShortClipOverlayPipViewModel,
) : OverlayPipController {
    companion object {
        private val TAG = CalreDexViewerShortClipOverlayPipViewController::class.java.simpleName
    }

    /**
     * Each view is found lazily inside prismPlayerView on first use; the !! throws if the layout
     * lacks that id.
     */
    private val ivVodImage: ImageView by lazy {
        prismPlayerView.findViewById<ImageView>(R.id.iv_vod_image)!!
    }

    private val ivStandby: ImageView by lazy {
        prismPlayerView.findViewById<ImageView>(R.id.iv_standby)!!
    }

    private val overlayView by lazy {
        prismPlayerView.findViewById<CalreDexCustomPipOverlayLayout>(R.id.custom_overlay)!!
    }

    private val viewLoading by lazy {
        prismPlayerView.findViewById<LottieAnimationView>(R.id.view_loading)!!
    }

    private val viewNonePlayer by lazy {
        prismPlayerView.findViewById<View>(R.id.slpv_none_player)!!
    }

    private val viewShadow: View by lazy {
        prismPlayerView.findViewById<ConstraintLayout>(R.id.cons_shadow)!!
    }

    /**
     * Observers are kept as fields so that unbind can remove exactly the instances that
     * observeViewModel registered.
     */
    private val playerInfoObserver: Observer<PlaybackInfo> = Observer { startPlayer(it) }
    private val restartObserver: Observer<Unit> = Observer { restartPlayer() }
    private val titleObserver: Observer<String> = Observer {
        loadStandbyImage(it)
        loadVodImage(it)
    }
    private val pipModeObserver: Observer<Boolean> = Observer { updatePipVisibility(it) }
    private val loadingObserver: Observer<Boolean> = Observer { setVodImageVisible(it) }
    private val stateObserver = Observer<OverlayStateInfo> { updateStateView(it) }
    private val playObserver = Observer<Unit> { playIfPopPlayerBlocks() }

    /**
     * Runs on the main dispatcher so that the delayed player call in playIfPopPlayerBlocks happens
     * on the UI thread; unbind cancels it, which also drops any pending delayed check.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        // Set before observers are registered, because observeForever can deliver a LiveData's
        // current value immediately.
        overlayView.isLoopPlaying = true

        observeViewModel()
    }

    private fun updateStateView(info: OverlayStateInfo) {
        // When ended, the player is stopped and the none-player panel is shown; otherwise the
        // panel is hidden, but its reason text is still replaced with the new message.
        if (info.isEnded) {
            stopPlayer()
        }

        viewNonePlayer.apply {
            findViewById<TextView>(R.id.tv_summary_reason)!!.text = info.message
            setVisible(info.isEnded)
        }
    }

    private fun stopPlayer() {
        player.stop()
    }

    // Re-requests playback if the player stopped shortly after switching to PIP
    private fun playIfPopPlayerBlocks() {
        // Acts only if the player is playing right now. It then waits 500 ms and calls play if the
        // state has changed by then, for example when it went from PLAYING to PAUSED.
        if (player.state != PrismPlayerApi.PlayerState.PLAYING) {
            return
        }

        coroutineScope.launch {
            delay(500)
            if (player.state != PrismPlayerApi.PlayerState.PLAYING) {
                Logger.debug(
                    TAG,
                    "$TAG > playIfPopPlayerBlocks > PIP 전환 후 영상 정지되어 다시 재생 요청 > ${viewModel.requestInfo.toLogString()}"
                )
                player.play()
            }
        }
    }

    private fun restartPlayer() {
        // Reloads the source last stored by applyPlayerInfo. Nothing happens if the holder is
        // empty or its playback info has no player source.
        OverlayPipBackInfoHolder.getInfo()?.playbackInfo?.playerSource?.let { ps ->
            player.loadForCalreDex(ps)
            player.play()
        }
    }

    private fun updatePipVisibility(isPipMode: Boolean) {
        // The loading animation is shown only when the flag is true and the overlay layout is
        // GONE. A true value with the overlay visible still hides it.
        viewLoading.setVisibleOrGone(isPipMode && overlayView.visibility == View.GONE)
    }

    private fun setVodImageVisible(isVisible: Boolean) {
        ivVodImage.setVisible(isVisible)
    }

    private fun loadStandbyImage(image: String) {
        // A blank string skips loading, so the previously loaded image stays in place.
        if (image.isBlank()) {
            return
        }

        ivStandby.loadUrl(image.toThumbnailUrl())
        // Uses the player's scale type so the still image is cropped like the video.
        ivStandby.scaleType = player.getScaleType()
    }

    private fun loadVodImage(image: String) {
        if (image.isBlank()) {
            return
        }

        ivVodImage.loadUrl(image.toThumbnailUrl())
        ivVodImage.scaleType = player.getScaleType()
    }

    private fun startPlayer(playerInfo: PlaybackInfo) {
        Logger.debug(
            TAG,
            "$TAG > startPlayer > playerInfo:$playerInfo > ${viewModel.requestInfo.toLogString()}"
        )

        // With no player source nothing is loaded or played, but the info is still written to the
        // holder below.
        playerInfo.playerSource?.let { ps ->
            player.loadForCalreDex(ps)
            player.play()
        }

        applyPlayerInfo(playerInfo)
    }

    private fun applyPlayerInfo(playerInfo: PlaybackInfo) {
        // Updates only when the holder already has info; copy replaces playbackInfo and keeps
        // every other field.
        val info = OverlayPipBackInfoHolder.getInfo() ?: return
        OverlayPipBackInfoHolder.setInfo(info.copy(playbackInfo = playerInfo))
    }

    override fun hideShadow() {
        setShadowVisible(false)
    }

    override fun showShadow() {
        setShadowVisible(true)
    }

    private fun setShadowVisible(isVisible: Boolean) {
        viewShadow.setVisible(isVisible)
    }

    override fun unbind() {
        // Each removal pairs with a registration in observeViewModel; the observeForever
        // registrations are not lifecycle-bound, so they and the view references they capture stay
        // alive until removed here.
        viewModel.playbackInfo.removeObserver(playerInfoObserver)
        viewModel.finishedEvent.removeObserver(restartObserver)
        viewModel.videoId.removeObserver(titleObserver)
        viewModel.bufferingState.removeObserver(pipModeObserver)
        viewModel.endedState.removeObserver(loadingObserver)
        viewModel.thumbnailInfo.removeObserver(stateObserver)
        viewModel.sizeChangeEvent.removeObserver(playObserver)

        // A cancelled scope starts no new coroutines, so after unbind the controller cannot
        // schedule further replay checks.
        coroutineScope.cancel()
    }

    private fun observeViewModel() {
        viewModel.playbackInfo.observeForever(playerInfoObserver)
        viewModel.finishedEvent.observeForever(restartObserver)
        viewModel.videoId.observeForever(titleObserver)
        viewModel.bufferingState.observeForever(pipModeObserver)
        viewModel.endedState.observeForever(loadingObserver)
        viewModel.thumbnailInfo.observeForever(stateObserver)
        viewModel.sizeChangeEvent.observeForever(playObserver)
    }
}
