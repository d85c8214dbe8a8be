/*
 * Declares a tagged logger that prints a message at a numeric priority with description, body,
 * extra text and an optional throwable, and that accepts extra key-value fields.
 */
package com.naver.prismplayer.logger;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Logger2 {

    @Nullable
    String getTag();

    void setTag(@Nullable String tag);

    void print(int priority, @NotNull String description, @NotNull String body, @NotNull String extra, @Nullable Throwable thr);

    void addFields(@NotNull Pair<String, String>... fields);

    final class DefaultImpls {
        /**
         * Bit 0x10 of mask marks thr as left out, so it is passed on as null: mask 0x10 forwards
         * null, while mask 0 forwards thr. A non-null marker throws before anything is printed.
         */
        public static void print$default(Logger2 logger, int priority, String description, String body, String extra, Throwable thr, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: print");
            }
            logger.print(priority, description, body, extra, (mask & 0x10) != 0 ? null : thr);
        }
    }
}
