/*
 * Combines audio cloud request parameters and offline download settings in one interface. Its
 * helper class forwards each default getter to the default of the parent that declares it. Codecs,
 * quality and URL expiration go to the AudioCloudParams defaults, while resumability and the retry
 * limit go to the OfflineSettings defaults, so the defaults here always match the parents'
 * defaults.
 */
package com.naver.prismplayer.offline;

import com.naver.prismplayer.api.audioplatform.AudioCloudParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OfflineAudioParams extends AudioCloudParams, OfflineSettings {

    final class DefaultImpls {
        @NotNull
        public static List<AudioCloudParams.Codec> getAcceptCodecs(@NotNull OfflineAudioParams params) {
            return AudioCloudParams.DefaultImpls.getAcceptCodecs(params);
        }

        /**
         * Returns true, through the OfflineSettings default.
         */
        public static boolean isResumable(@NotNull OfflineAudioParams params) {
            return OfflineSettings.DefaultImpls.isResumable(params);
        }

        /**
         * Returns 10, through the OfflineSettings default.
         */
        public static int getRetryLimit(@NotNull OfflineAudioParams params) {
            return OfflineSettings.DefaultImpls.getRetryLimit(params);
        }

        @NotNull
        public static AudioCloudParams.Quality getQuality(@NotNull OfflineAudioParams params) {
            return AudioCloudParams.DefaultImpls.getQuality(params);
        }

        public static float getUrlExpirationRatio(@NotNull OfflineAudioParams params) {
            return AudioCloudParams.DefaultImpls.getUrlExpirationRatio(params);
        }

        public static int getUrlExpirationTime(@NotNull OfflineAudioParams params) {
            return AudioCloudParams.DefaultImpls.getUrlExpirationTime(params);
        }
    }
}
