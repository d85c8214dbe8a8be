package com.naver.prismplayer.player;

/**
 * <code>AccessMode</code> 플레이어 외부에 제공할 컨트롤 접근 권한입니다.
 *
 */
public enum AccessMode {
    /**
     * 미제공
     */
    NONE,
    /**
     * 읽기/쓰기
     */
    READ_WRITE,
    /**
     * 읽기
     */
    READ;

    /**
     * READ_WRITE counts as readable; only NONE is unreadable.
     */
    public final boolean isReadable() {
        return this == READ_WRITE || this == READ;
    }

    public final boolean isWritable() {
        return this == READ_WRITE;
    }
}
