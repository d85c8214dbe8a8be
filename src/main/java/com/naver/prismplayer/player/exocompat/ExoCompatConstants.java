package com.naver.prismplayer.player.exocompat;

import org.jetbrains.annotations.NotNull;

/**
 * <code>ExoCompatConstants</code>는 <b>ExoPlayer</b> 호환 계층에서 쓰는 상수 값을 담습니다.
 */
public final class ExoCompatConstants {

    private ExoCompatConstants() {
    }

    /**
     * Error code value used by the ExoPlayer compatibility layer.
     */
    public static final int ERROR_CODE = 10002;

    @NotNull
    public static final ExoCompatConstants INSTANCE = new ExoCompatConstants();

}
