/*
 * Offline download settings: whether a download can resume and how many retries it gets. The
 * defaults are resumable and 10 retries.
 */
package com.naver.prismplayer.offline;

import org.jetbrains.annotations.NotNull;

public interface OfflineSettings {

    int RETRY_LIMIT = 10;
    boolean RESUMABLE = true;
    @NotNull
    OfflineSettingsConstants DEFAULTS = OfflineSettingsConstants.INSTANCE;

    int getRetryLimit();

    boolean isResumable();

    /**
     * Returns the literals true and 10 rather than reading RESUMABLE and RETRY_LIMIT, so any
     * change to those constants has to be repeated here.
     */
    final class DefaultImpls {
        public static boolean isResumable(@NotNull OfflineSettings settings) {
            return true;
        }

        public static int getRetryLimit(@NotNull OfflineSettings settings) {
            return 10;
        }
    }

    final class OfflineSettingsConstants {
        public static final int RETRY_LIMIT = 10;
        public static final boolean RESUMABLE = true;
        static final OfflineSettingsConstants INSTANCE = new OfflineSettingsConstants();

        /**
         * The private constructor makes INSTANCE the only object of this class, and it is exposed
         * as DEFAULTS.
         */
        private OfflineSettingsConstants() {
        }
    }
}
