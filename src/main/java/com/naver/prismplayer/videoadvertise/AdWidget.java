package com.naver.prismplayer.videoadvertise;

import ka.l_2;
import ka.m_2;

public interface AdWidget {

    @l_2
    String COUNTDOWN_NAME = "countdown";
    @l_2
    String VIDEO_CLICK_NAME = "videoclick";
    @l_2
    Companion COMPANION = Companion.INSTANCE;

    @l_2
    String getName();

    @m_2
    Object getWidgetData();

    /**
     * The name strings repeat the interface constants. Keep both pairs equal.
     */
    final class Companion {
        @l_2
        public static final String COUNTDOWN_NAME = "countdown";
        @l_2
        public static final String VIDEO_CLICK_NAME = "videoclick";

        @l_2
        private static final AdWidget countdownWidget;
        @l_2
        private static final AdWidget videoClickWidget;

        /**
         * Always returns the same shared instance. Callers must not expect a new widget on each
         * call.
         */
        @l_2
        public final AdWidget getCountdown() {
            return countdownWidget;
        }

        @l_2
        public final AdWidget getVideoClick() {
            return videoClickWidget;
        }

        private Companion() {
        }

        /**
         * Assigned first in the static block, ahead of the shared widgets.
         */
        static final Companion INSTANCE;

        static {
            INSTANCE = new Companion();
            countdownWidget = new DefaultAdWidget(COUNTDOWN_NAME, null, 2, null);
            videoClickWidget = new DefaultAdWidget(VIDEO_CLICK_NAME, null, 2, null);
        }
    }
}
