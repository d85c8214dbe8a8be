/*
 * Declares a log sink that keeps named string attributes and accepts log calls with a level, a
 * message, an optional throwable, extra attributes and an optional timestamp. DefaultImpls lets a
 * caller pass a bit mask to fill in omitted trailing arguments.
 */
package com.naver.nelo.sdk.android.logger.loghandler;

import com.naver.nelo.sdk.android.LogLevel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.MapsKt;

public interface LogHandler {
    void addAttribute(@NotNull String key, @Nullable String value);

    void handleLog(@NotNull LogLevel logLevel, @NotNull String message, @Nullable Throwable throwable, @NotNull Map<String, ? extends Object> attributes, @Nullable Long timeMillis);

    @Nullable
    String getAttribute(@NotNull String key);

    void removeAttribute(@NotNull String key);

    public static final class DefaultImpls {
        // Applies the default arguments selected by the bit mask before delegating.
        public static void handleLog$default(LogHandler handler, LogLevel logLevel, String message, Throwable throwable, Map attributes, Long timeMillis, int mask, Object marker) {
            // A non-null marker is rejected, so this path serves only direct calls and never super
            // calls.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleLog");
            }
            // Bit 4 replaces the throwable with null, bit 8 replaces the attributes with an empty
            // map, and bit 0x10 replaces timeMillis with null. For example, mask 0x18 keeps the
            // throwable but sends an empty map and a null time.
            handler.handleLog(logLevel, message, (mask & 4) != 0 ? null : throwable, (mask & 8) != 0 ? MapsKt.emptyMap() : attributes, (mask & 0x10) != 0 ? null : timeMillis);
        }
    }
}
