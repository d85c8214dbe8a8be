/*
 * Two-level keyed store: values are put and read by a pair of string keys, cleared all at once,
 * and exposed as a nested map snapshot. PC_KEY and PT_KEY are declared both on the interface and
 * on the Keys singleton, which the keys field exposes.
 */
package com.naver.prismplayer.test;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TestStore {

    /**
     * The result is typed by the caller's T, so reading a value under the wrong type shows up only
     * where it is used.
     */
    @Nullable
    <T> T get(@NotNull String key0, @NotNull String key1);

    void put(@NotNull String key0, @NotNull String key1, @Nullable Object value);

    void clear();

    @NotNull
    Map<String, Map<String, Object>> snapshot();

    static final Keys keys = Keys.INSTANCE;

    @NotNull
    final static String PC_KEY = "PC";

    @NotNull
    final static String PT_KEY = "PT";


    final static class Keys {
        static final Keys INSTANCE = new Keys();

        @NotNull
        public final static String PC_KEY = "PC";

        @NotNull
        public final static String PT_KEY = "PT";

        private Keys() {
        }
    }

}
