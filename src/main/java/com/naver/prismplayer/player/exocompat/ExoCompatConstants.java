package com.naver.prismplayer.player.exocompat;

import ka.l_2;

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

    @l_2
    public static final ExoCompatConstants INSTANCE = new ExoCompatConstants();

}
