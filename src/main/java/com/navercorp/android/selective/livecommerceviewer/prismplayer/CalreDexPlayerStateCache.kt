package com.navercorp.android.selective.livecommerceviewer.prismplayer

import com.naver.prismplayer.Media
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import kotlin.math.abs

class CalreDexPlayerStateCache {
    /**
     * 플레이어 상태를 관리하는 companion object입니다.
     *
     * 이 클래스는 라이브 스트리밍의 플레이어 상태를 저장하고 복원하는 기능을 제공합니다.
     * 플레이어의 품질, 재생 속도, 자막 등의 다양한 상태를 관리합니다.
     */
    companion object StateManager {
        private val snapshots = mutableMapOf<String, CalreDexPlayerSnapshot>()
        private val states = mutableMapOf<Long, CalreDexReplayPlayerSnapshot>()
        private val speeds = mutableMapOf<Long, ShortClipPlayerSnapshot>()

        /**
         * 플레이어의 현재 상태와 설정을 캐시에 저장합니다.
         *
         * 저장되는 상태 정보:
         * - 현재 화질(해상도)
         * - 라이브 지연 모드
         * - 타임 머신 재생 위치
         * - 플레이어 재생 상태
         * - 자막 사용 여부
         *
         * @param player 현재 상태를 저장할 플레이어 인스턴스
         * @param media 현재 미디어 정보
         */
        fun saveSnapshot(player: PrismPlayerApi, media: Media) {
            val info = media.getCalreDexInfo() ?: return

            // Only saves when both checks pass; otherwise any snapshot already stored for this
            // contentId is left unchanged.
            if (player.isActive && media.isLive) {
                snapshots[info.id] = CalreDexPlayerSnapshot(
                    liveLatencyMode = player.liveLatencyMode,
                    resolution = player.videoTrack?.bitrate ?: 0,
                    liveTimeMachinePosition = when {
                        player.isLiveNow() -> {
                            null
                        }

                        else -> {
                            player.currentPosition
                        }
                    },
                    playerState = player.state,
                    useSubtitle = player.mediaText != null
                )
            }

            return
        }

        /**
         * 저장된 플레이어 상태를 플레이어에 복원합니다.
         *
         * 복원되는 상태 정보:
         * - 가장 가까운 해상도로 화질 설정
         * - 라이브 지연 모드
         * - 자막 사용 여부. 자막이 활성화된 경우 첫 번째 자막 트랙을 선택합니다.
         *
         * @param player 상태를 복원할 플레이어 인스턴스
         * @param media 현재 미디어 정보
         */
        fun restoreSnapshot(player: PrismPlayerApi, media: Media) {
            // Mirrors the live check in saveSnapshot, so only media that could have been saved is
            // looked up.
            if (!media.isLive) return
            val info = media.getCalreDexInfo() ?: return

            val snapshot = snapshots[info.id]
            if (snapshot != null) {
                player.selectClosestQuality(snapshot.resolution)

                // Sets the mode only when it differs, so a mode that already matches is not applied
                // again.
                if (snapshot.liveLatencyMode != player.liveLatencyMode) {
                    player.liveLatencyMode = snapshot.liveLatencyMode
                }

                if (snapshot.useSubtitle) {
                    // Restores only the on/off choice, not which track was used: the first text
                    // track is picked, and null is set when there are none.
                    player.mediaText = player.mediaTexts.firstOrNull()
                }
            }
            return
        }

        /**
         * 플레이어 재생 상태를 복원합니다.
         *
         * 복원되는 상태 정보:
         * - 일시중지 상태는 해당 상태로 설정됩니다.
         * - 타임머신 재생 위치가 있는 경우 해당 위치로 이동합니다.
         *
         * @param player 상태를 복원할 플레이어 인스턴스
         * @param contentId 라이브 콘텐츠 ID
         */
        fun restorePlayback(player: PrismPlayerApi, contentId: String) {
            // Separate from restoreSnapshot and keyed by contentId, so a caller can apply pause
            // and seek at a different moment than quality and latency.
            val snapshot = snapshots[contentId] ?: return

            // 플레이어 상태가 PAUSED 인 경우, 일시중지 처리를 합니다.
            if (snapshot.playerState == PrismPlayerApi.PlayerState.PAUSED) {
                player.pause()
            }

            // 타임머신 재생 위치가 설정되어 있는 경우, 해당 위치로 이동합니다.
            val seekPosition = snapshot.liveTimeMachinePosition
            if (seekPosition != null) {
                player.seekTo(seekPosition)
            }

            return
        }

        /** Whether a snapshot of the live [contentId] is kept. */
        fun isCached(contentId: String): Boolean = snapshots.containsKey(contentId)

        /**
         * 라이브 콘텐츠의 타임 머신 재생 위치가 저장되어 있는지 확인합니다.
         *
         * @param contentId 라이브 콘텐츠 ID
         * @return 타임 머신 재생 위치가 저장되어 있으면 true, 아니면 false
         */
        fun hasTimeMachinePosition(contentId: String): Boolean {
            return snapshots[contentId]?.liveTimeMachinePosition != null
        }

        /**
         * 현재 플레이어의 상태를 저장합니다.
         * 비디오 해상도, 자막 설정, 재생 속도 등의 정보를 캐시에 저장합니다.
         *
         * @param player 현재 상태를 저장할 플레이어 인스턴스
         * @param viewerRequestInfo 현재 미디어 정보
         */
        fun saveState(player: PrismPlayerApi, viewerRequestInfo: CalreDexViewerRequestInfo) {
            if (!viewerRequestInfo.isReplay) return

            val vodId = viewerRequestInfo.viewerId
            val resolutionValue = player.videoTrack?.bitrate ?: 0
            val useSubtileValue = player.mediaText != null
            // A speed that matches no PlaybackSpeed entry exactly is stored as SPEED_100; the
            // player's rate (1.5f) is compared as a percentage (150).
            val speedSetting = PlaybackSpeed.values().firstOrNull {
                val target = Math.round(player.playbackSpeed * 100)
                it.speed == target
            } ?: PlaybackSpeed.SPEED_100

            // Stored by broadcastId, so a later save for the same replay overwrites the earlier
            // entry.
            states[vodId] = CalreDexReplayPlayerSnapshot(
                resolution = resolutionValue,
                useSubtitle = useSubtileValue,
                playbackSpeed = speedSetting
            )
            return
        }

        /**
         * 저장된 플레이어 상태를 플레이어에 복원합니다.
         * 이전에 설정된 화질, 자막 설정, 재생 속도를 플레이어에 적용합니다.
         *
         * @param player 상태를 복원할 플레이어 인스턴스
         * @param viewerRequestInfo 현재 미디어 정보
         */
        fun restoreState(player: PrismPlayerApi, viewerRequestInfo: CalreDexViewerRequestInfo) {
            if (!viewerRequestInfo.isReplay) return

            val vodId = viewerRequestInfo.viewerId

            val snapshot = states[vodId] ?: return
            player.selectClosestQuality(snapshot.resolution)
            player.applySpeed(snapshot.playbackSpeed)
            if (snapshot.useSubtitle) {
                player.mediaText = player.mediaTexts.firstOrNull()
            }

            return
        }

        /**
         * 현재 플레이어의 화질을 저장합니다.
         * 비디오 해상도 정보를 캐시에 저장합니다.
         *
         * @param player 현재 상태를 저장할 플레이어 인스턴스
         * @param viewerRequestInfo 현재 미디어 정보
         */
        fun saveQuality(player: PrismPlayerApi, viewerRequestInfo: CalreDexViewerRequestInfo) {
            // Short clips keep only resolution, in a map separate from replays, so the same
            // broadcastId can have an entry in each map.
            if (!viewerRequestInfo.isShortClip) return

            val vodId = viewerRequestInfo.viewerId
            speeds[vodId] = ShortClipPlayerSnapshot(
                player.videoTrack?.bitrate ?: 0
            )
            return
        }

        /**
         * 저장된 플레이어 화질을 복원합니다.
         * 이전에 설정된 화질을 플레이어에 적용합니다.
         *
         * @param player 상태를 복원할 플레이어 인스턴스
         * @param viewerRequestInfo 현재 미디어 정보
         */
        fun restoreQuality(player: PrismPlayerApi, viewerRequestInfo: CalreDexViewerRequestInfo) {
            if (!viewerRequestInfo.isShortClip) return

            val vodId = viewerRequestInfo.viewerId

            val snapshot = speeds[vodId] ?: return
            player.selectClosestQuality(snapshot.resolution)
            return
        }

        /**
         * 가장 가까운 해상도의 화질을 선택합니다.
         *
         * @param resolution 설정할 해상도 값
         */
        private fun PrismPlayerApi.selectClosestQuality(resolution: Int) {
            // Zero is what the save methods store when no video track is selected, so it means no resolution was
            // saved and the player's quality is left as is.
            if (resolution == 0) return

            // Picks the nearest remaining quality by absolute difference, e.g. a saved 720 against
            // 480 and 1080 picks 480 (diff 240 vs 360); on a tie minByOrNull keeps the first in
            // list order.
            filterQualities()
                .filterNot { it.isAdaptive }
                .minByOrNull { abs(it.bitrate - resolution) }
                ?.let { quality -> this.videoTrack = quality }
        }

        /**
         * 지정된 재생 속도를 플레이어에 적용합니다.
         *
         * @param speed 설정할 재생 속도
         */
        private fun PrismPlayerApi.applySpeed(speed: PlaybackSpeed) {
            playbackSpeed = speed.speed / 100f
        }

        /**
         * 모든 플레이어 상태 캐시를 삭제합니다.
         *
         * 다음 캐시가 초기화됩니다:
         * - 일반 스냅샷 (snapshots)
         * - 재생 상태 (states)
         * - 재생 속도 설정 (speeds)
         */
        fun clearAll() {
            snapshots.clear()
            states.clear()
            speeds.clear()
            return
        }

        /**
         * 특정 콘텐츠 ID에 해당하는 모든 캐시 데이터를 삭제합니다.
         *
         * @param vodId Video on Demand 고유 식별자
         */
        fun removeAll(vodId: Long) {
            snapshots.remove(vodId.toString())
            states.remove(vodId)
            speeds.remove(vodId)
            return
        }
    }
}
