package com.naver.prismplayer.metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry in metadata.
 */
public interface MetadataEntry {
    @NotNull
    String getType();

    @Nullable
    byte[] getBytes();

    @Nullable
    Object getData();

    /**
     * Default getBytes: yields the data only when it is a byte array, otherwise null, so non-byte
     * payloads are reported as having no bytes.
     */
    final class DefaultImpls {
        // Returns the data only when it is a byte array.
        @Nullable
        public static byte[] getBytes(@NotNull MetadataEntry entry) {
            Object data = entry.getData();
            return data instanceof byte[] ? (byte[]) data : null;
        }
    }
}
