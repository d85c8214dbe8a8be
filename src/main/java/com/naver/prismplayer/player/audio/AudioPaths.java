package com.naver.prismplayer.player.audio;

import com.naver.prismplayer.utils.Base64Utils;

import ka.l_2;
import ka.m_2;

import kotlin.text.s_2;

public final class AudioPaths {
    private static final String SEPARATOR = "/";

    /**
     * "ACHM" 경로
     */
    @l_2
    public static final String ACHM_PATH = AudioPaths.SEPARATOR + "ACHM" + AudioPaths.SEPARATOR;

    /**
     * "BINAURAL" 경로
     */
    @l_2
    public static final String BINAURAL = "BINAURAL";

    /**
     * "DOWNMIX" 경로
     */
    @l_2
    public static final String DOWNMIX = "DOWNMIX";

    @l_2
    public static final AudioPaths INSTANCE = new AudioPaths();

    @m_2
    public final String normalizePath(@m_2 String path) {
        String base64normalizedPath;
        if (path == null) return null;
        // Strips every "/" before normalizing, so ACHM_PATH-style prefixes and suffixes disappear;
        // null input returns null.
        base64normalizedPath = s_2.o5(path, SEPARATOR, "");
        return base64normalizedPath == null ? null : Base64Utils.normalize(base64normalizedPath);
    }

    private AudioPaths() {
    }
}
