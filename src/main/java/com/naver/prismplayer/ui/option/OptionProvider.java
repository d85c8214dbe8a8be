/*
 * Factory for option display names, built from a rate, a video track, a text track or a speed,
 * each with an Android Context. The label field is initialised from Constants.LABEL, so both hold
 * the same string.
 */
package com.naver.prismplayer.ui.option;

import android.content.Context;

import com.naver.prismplayer.MediaText;
import com.naver.prismplayer.player.quality.VideoTrack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionProvider {

    @NotNull
    OptionDisplayName createOption(@NotNull Context context, int rate);

    @NotNull
    OptionDisplayName createQualityOption(@NotNull Context context, @Nullable VideoTrack mediaQuality);

    @NotNull
    OptionDisplayName createPlayerOption(@NotNull Context context, @Nullable MediaText mediaTextTrack);

    @NotNull
    OptionDisplayName createSpeedOption(@NotNull Context context, int speed);

    /**
     * Constants.LABEL is a compile-time constant, so this interface field copies its value, and
     * the two cannot differ.
     */
    @NotNull
    final static String label = Constants.LABEL;

    final static Constants INSTANCE = Constants.INSTANCE;

    final static class Constants {
        static final Constants INSTANCE = new Constants();

        @NotNull
        public final static String LABEL = "1배";

        private Constants() {
        }
    }
}
