/*
 * Names ad widgets and exposes two shared default widgets, countdown and video click, through a
 * singleton companion holder. Each widget has a name and optional untyped data.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdWidget {

    @NotNull
    String COUNTDOWN_NAME = "countdown";
    @NotNull
    String VIDEO_CLICK_NAME = "videoclick";
    /**
     * Interface constant that points at the singleton, so callers reach the defaults as
     * AdWidget.COMPANION.getCountdown() or getVideoClick().
     */
    @NotNull
    Companion COMPANION = Companion.INSTANCE;

    @NotNull
    String getName();

    @Nullable
    Object getWidgetData();

    final class Companion {
        @NotNull
        public static final String COUNTDOWN_NAME = "countdown";
        @NotNull
        public static final String VIDEO_CLICK_NAME = "videoclick";

        @NotNull
        private static final AdWidget countdownWidget;
        @NotNull
        private static final AdWidget videoClickWidget;

        @NotNull
        public final AdWidget getCountdown() {
            return countdownWidget;
        }

        @NotNull
        public final AdWidget getVideoClick() {
            return videoClickWidget;
        }

        private Companion() {
        }

        static final Companion INSTANCE;

        static {
            // INSTANCE is assigned first, then both default widgets are built with null data; the
            // getters return these same shared objects on every call.
            INSTANCE = new Companion();
            countdownWidget = new DefaultAdWidget(COUNTDOWN_NAME, null);
            videoClickWidget = new DefaultAdWidget(VIDEO_CLICK_NAME, null);
        }
    }
}
