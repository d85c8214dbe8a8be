/*
 * Describes what a player is configured with. That covers the Application, a name and user agent,
 * factories for players and engines, analytics sinks keyed by integer, and optional DRM, headers,
 * extra text, log listener, credentials, endpoint and cache key, plus a timeout. DefaultImpls
 * supplies fallbacks: new default player and engine factories, empty strings for the API key and
 * extra, false for debug, and null for client id, endpoint, cache key and DRM config. The
 * application, name, user agent, analytics trackers, headers, log listener and timeout have no
 * fallback here.
 */
package com.naver.prismplayer;

import android.app.Application;

import com.naver.prismplayer.analytics.AnalyticsSink;
import com.naver.prismplayer.player.PrismPlayerApi;
import com.naver.prismplayer.player.PlayerFactory;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerConfig {

    @NotNull
    Application getApplication();
    @NotNull
    String getName();
    @NotNull
    String getUserAgent();
    @NotNull
    PlayerFactory getPlayerFactory();
    @NotNull
    PrismPlayerApi.Factory getEngineFactory();

    @NotNull
    Map<Integer, AnalyticsSink> getAnalyticsTrackers();
    @Nullable
    Drm.Config getDrmConfig();

    @Nullable
    Map<String, String> getHeaders();
    @Nullable
    String getExtra();
    boolean isDebug();
    @Nullable
    Function1<LogEntry, Unit> getLogListener();
    @Nullable
    String getClientId();
    @Nullable
    String getApiKey();
    @Nullable
    String getEndpoint();
    @Nullable
    String getCacheKey();
    int getTimeoutMillis();

    public static final class DefaultImpls {
        @NotNull
        public static PlayerFactory getPlayerFactory(@NotNull PlayerConfig playerConfig) {
            // Builds a new factory on each call, so two calls give two distinct instances.
            return new DefaultPlayerFactory();
        }

        @NotNull
        public static PrismPlayerApi.Factory getEngineFactory(@NotNull PlayerConfig playerConfig) {
            return new DefaultEngineFactory();
        }

        @Nullable
        public static String getApiKey(@NotNull PlayerConfig playerConfig) {
            // The API key and extra fallbacks return an empty string rather than null, while the
            // client id, endpoint and cache key fallbacks return null. A check for a missing value
            // has to treat both as absent.
            return "";
        }

        @Nullable
        public static String getExtra(@NotNull PlayerConfig config) {
            return "";
        }

        @Nullable
        public static String getClientId(@NotNull PlayerConfig config) {
            return null;
        }

        @Nullable
        public static String getEndpoint(@NotNull PlayerConfig config) {
            return null;
        }

        public static boolean isDebug(@NotNull PlayerConfig config) {
            return false;
        }

        @Nullable
        public static String getCacheKey(@NotNull PlayerConfig config) {
            return null;
        }

        @Nullable
        public static Drm.Config getDrmConfig(@NotNull PlayerConfig config) {
            return null;
        }
    }
}
