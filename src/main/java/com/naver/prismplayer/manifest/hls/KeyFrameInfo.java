/*
 * Immutable value holding a key frame's timestamp together with a start byte offset and a size.
 * Equality, hashing and toString cover all three fields, so two instances with equal numbers act
 * as the same key in maps and sets. The component accessors and copy let callers take the fields
 * apart or build a changed copy.
 */
package com.naver.prismplayer.manifest.hls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyFrameInfo {

    /**
     * timestamp for key frame.
     */
    private final long timeStamp;
    /**
     * Stored as given: no check ties it or size to timeStamp or rejects negative values.
     */
    private final long startByteOffset;
    private final long size;

    public KeyFrameInfo(
            long timeStamp,
            long startByteOffset,
            long size) {
        this.timeStamp = timeStamp;
        this.startByteOffset = startByteOffset;
        this.size = size;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getStartByteOffset() {
        return startByteOffset;
    }

    public long getSize() {
        return size;
    }

    public final long component1() {
        return timeStamp;
    }

    public final long component2() {
        return startByteOffset;
    }

    public final long component3() {
        return size;
    }

    @NotNull
    public final KeyFrameInfo copy(long timeStamp, long startByteOffset, long size) {
        return new KeyFrameInfo(timeStamp, startByteOffset, size);
    }

    /**
     * For each field whose mask bit is set (1 for timeStamp, 2 for startByteOffset, 4 for size),
     * the current value is kept instead of the argument. For example, mask 5 on (10, 200, 30) with
     * arguments (99, 99, 99) gives (10, 99, 30). marker is not read.
     */
    public static KeyFrameInfo copy$default(KeyFrameInfo info, long timeStamp, long startByteOffset, long size, int mask, Object marker) {
        return info.copy(
                (mask & 1) != 0 ? info.timeStamp : timeStamp,
                (mask & 2) != 0 ? info.startByteOffset : startByteOffset,
                (mask & 4) != 0 ? info.size : size);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof KeyFrameInfo)) {
            return false;
        }
        KeyFrameInfo other = (KeyFrameInfo) o;
        return timeStamp == other.timeStamp && startByteOffset == other.startByteOffset && size == other.size;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes with multiplier 31 in declaration order, so hashes a, b and
        // c give (a*31 + b)*31 + c, with int overflow wrapping. It uses the same fields as equals.
        return (Long.hashCode(timeStamp) * 31 + Long.hashCode(startByteOffset)) * 31 + Long.hashCode(size);
    }

    @NotNull
    @Override
    public String toString() {
        return "KeyFrameInfo(timeStamp=" + timeStamp + ", startByteOffset=" + startByteOffset + ", size=" + size + ")";
    }
}
