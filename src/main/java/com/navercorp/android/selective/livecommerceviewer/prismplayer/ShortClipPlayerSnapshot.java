/*
 * Immutable value holding one integer resolution, with value equality: two snapshots with the same
 * resolution are equal and hash alike. The copy methods build a new instance instead of changing
 * this one.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ShortClipPlayerSnapshot {
    private final int resolution;

    public ShortClipPlayerSnapshot(int resolution) {
        this.resolution = resolution;
    }

    // Default-argument bridge for copy: bit 0 of mask keeps the current resolution
    public static ShortClipPlayerSnapshot copy$default(ShortClipPlayerSnapshot shortClipPlayerSnapshot, int resolution, int mask, Object object) {
        // For example, copy$default(s, 0, 1, null) ignores the 0 and keeps the resolution of s,
        // while mask 0 uses the passed value.
        if ((mask & 1) != 0) {
            resolution = shortClipPlayerSnapshot.resolution;
        }
        return shortClipPlayerSnapshot.copy(resolution);
    }

    public final int getResolution() {
        return this.resolution;
    }

    @NonNull
    public final ShortClipPlayerSnapshot copy(int resolution) {
        return new ShortClipPlayerSnapshot(resolution);
    }

    /**
     * Reads the same field as getResolution.
     */
    public final int getResolutionValue() {
        return this.resolution;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(object instanceof ShortClipPlayerSnapshot)) {
            return false;
        }
        ShortClipPlayerSnapshot that = (ShortClipPlayerSnapshot) object;
        return this.resolution == that.resolution;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so the hash equals the resolution, which
        // matches equals comparing only that field.
        int result = Integer.hashCode(this.resolution);
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        // The label says CalreDexShortClipPlayerSnapshot, not the class name, so log searches
        // must use that text.
        return "CalreDexShortClipPlayerSnapshot(resolution=" + this.resolution + ")";
    }
}
