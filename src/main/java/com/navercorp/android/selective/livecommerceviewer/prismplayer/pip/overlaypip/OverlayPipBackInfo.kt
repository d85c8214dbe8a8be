/*
 * Holds what the overlay picture-in-picture player needs to rebuild the full-screen viewer:
 * request and playback data, solution configs, Android context objects, and UI and sound flags
 * that restore the earlier state. Instances are kept by OverlayPipBackInfoHolder, which matches
 * them by requestId.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import android.app.Application
import android.content.Context

import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlayerType

/**
 * 오버레이 PIP에서 전체화면으로 돌아갈 최소한의 정보
 */
data class OverlayPipBackInfo(
        val playbackInfo: PlaybackInfo?,
        val context: Context,
        val viewerRequestInfo: CalreDexViewerRequestInfo,
        val application: Application,
        val configs: CalreDexSolutionConfigs,
        val uiConfigs: CalreDexSolutionUiConfigs,
        val statUniqueId: String?,
        val rebateTipShown: Boolean,
        val isVisibleAlarmToolTipAppLaunchOnce: Boolean,
        val pipBgImage: String?,
        val landscapeTipShown: Boolean,
        val playerType: PlayerType,
        val isSubtitleHeadsUpOn: Boolean,
        val isUserCloseSoundOnButton: Boolean,
        val isOffFeatureSound: Boolean,
        val isSoundOff: Boolean,
) {
    /**
     * Read from viewerRequestInfo.liveId on every access, so it always agrees with the request
     * info it came from.
     */
    val requestId: Long
        get() = viewerRequestInfo.liveId
}
