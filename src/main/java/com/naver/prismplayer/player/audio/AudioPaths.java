/*
 * Holds audio path constants and turns a slash-delimited path into a key by removing every
 * separator and passing the rest to Base64Utils.normalize.
 */
package com.naver.prismplayer.player.audio;

import com.naver.prismplayer.utils.Base64Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public final class AudioPaths {
    /**
     * ACHM_PATH is built from this, giving "/ACHM/".
     */
    private static final String SEPARATOR = "/";

    /**
     * "ACHM" 경로
     */
    @NotNull
    public static final String ACHM_PATH = AudioPaths.SEPARATOR + "ACHM" + AudioPaths.SEPARATOR;

    /**
     * "BINAURAL" 경로
     */
    @NotNull
    public static final String BINAURAL = "BINAURAL";

    /**
     * "DOWNMIX" 경로
     */
    @NotNull
    public static final String DOWNMIX = "DOWNMIX";

    @NotNull
    public static final AudioPaths INSTANCE = new AudioPaths();

    @Nullable
    public final String normalizePath(@Nullable String path) {
        String base64normalizedPath;
        if (path == null) return null;
        // Every "/" is removed, not only the outer ones, so "/ACHM/" becomes "ACHM" before
        // normalizing, and a null path gives null.
        base64normalizedPath = path.replace(SEPARATOR, "");
        return base64normalizedPath == null ? null : Base64Utils.normalize(base64normalizedPath);
    }

    private AudioPaths() {
    }
}
