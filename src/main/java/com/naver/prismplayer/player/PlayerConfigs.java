package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 플레이어 설정 값 제어 객체입니다.
 */
public final class PlayerConfigs {

    /**
     * 기본 설정
     */
    @NotNull
    public static final PlaybackParams getDefault() {
        // Every argument keeps its default.
        return new PlaybackParams();
    }


    /**
     * <p><b>Prism Player</b>의 기본 설정 값을 생성합니다.</p>
     *
     * @param config <b>Prism Player</b> 기본 값을 적용할 {@link PlaybackParams} 인스턴스입니다. null이면 기본 인스턴스를 사용합니다.
     * @return <b>Prism Player</b> 기본 값이 설정된 새로운 {@link PlaybackParams} 인스턴스입니다.
     */
    @NotNull
    public static final PlaybackParams withDefaults(@Nullable PlaybackParams config) {
        // A null config falls back to PlaybackParams.DEFAULT, so the result is never built from
        // null.
        if (config == null) {
            config = PlaybackParams.DEFAULT;
        }

        // Only the buffer, retention and bandwidth-fraction settings below replace the config's.
        return config.copy(
                config.getStartPosition(),
                config.getMaxVideoWidth(),
                config.getMaxVideoHeight(),
                config.getMaxVideoBitrate(),
                config.getMaxAudioBitrate(),
                config.getInitialBitrate(),
                config.getInitialBandwidth(),
                10000,
                10000,
                1000,
                1000,
                1000,
                1000,
                config.getMinDurationForQualityIncreaseMs(),
                config.getMaxDurationForQualityDecreaseMs(),
                0.6f,
                config.getBufferedFractionToLiveEdgeForQualityIncrease(),
                config.getMinBitrate(),
                config.getMaxBitrate(),
                config.getSeekParams(),
                config.getTrackSelection(),
                config.getRendererOptions(),
                config.getLimitBitrateRange(),
                config.getFixedInitialBitrate(),
                config.getThrottleBitrate(),
                config.getUseInitialBitrate(),
                config.getMinVideoBitrate(),
                config.getBandwidthLimit(),
                config.getCacheKey(),
                config.getAccessMode(),
                config.getCustomContentId(),
                config.getForLive(),
                config.getAbr(),
                config.getMaxBitrateThreshold()
        );
    }

    /**
     * Bit 0 of mask set means the caller omitted config, so null is passed and
     * PlaybackParams.DEFAULT is used.
     */
    public static PlaybackParams withDefaults$default(PlaybackParams config, int mask, Object marker) {
        return withDefaults((mask & 1) != 0 ? null : config);
    }
}
