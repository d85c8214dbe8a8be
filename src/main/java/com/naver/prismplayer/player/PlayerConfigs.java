package com.naver.prismplayer.player;

import ka.l_2;
import ka.m_2;

/**
 * 플레이어 설정 값 제어 객체입니다.
 */
public final class PlayerConfigs {

    /**
     * 기본 설정
     */
    @l_2
    public static final PlaybackParams getDefault() {
        // 마스크의 모든 비트가 켜져 있어 모든 인자가 기본값을 사용한다.
        return PlaybackParams.copy$default(
                PlaybackParams.DEFAULT,
                0L,
                0,
                0,
                0,
                0,
                0L,
                0L,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0.0f,
                0.0f,
                0L,
                0L,
                null,
                null,
                null,
                false,
                false,
                0L,
                false,
                0,
                0,
                null,
                536870911,
                null
        );
    }


    /**
     * <p><b>Prism Player</b>의 기본 설정 값을 생성합니다.</p>
     *
     * @param config <b>Prism Player</b> 기본 값을 적용할 {@link PlaybackParams} 인스턴스입니다. null이면 기본 인스턴스를 사용합니다.
     * @return <b>Prism Player</b> 기본 값이 설정된 새로운 {@link PlaybackParams} 인스턴스입니다.
     */
    @l_2
    public static final PlaybackParams withDefaults(@m_2 PlaybackParams config) {
        // A null config falls back to PlaybackParams.DEFAULT, so the result is never built from
        // null.
        if (config == null) {
            config = PlaybackParams.DEFAULT;
        }

        // 마스크에서 꺼진 비트의 인자만 아래 값으로 바뀐다.
        return PlaybackParams.copy$default(
                config,
                0L,
                0,
                0,
                0,
                0,
                0L,
                0L,
                10000,
                10000,
                1000,
                1000,
                1000,
                1000,
                0,
                0,
                0.6f,
                0.0f,
                0L,
                0L,
                null,
                null,
                null,
                false,
                false,
                0L,
                false,
                0,
                0,
                null,
                536830079,
                null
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
