/*
 * Singleton that holds the shared fallback values for the UI: a null drawable, options and
 * settings built with no arguments, a stream config with no URIs and all-zero numbers, and a live
 * status set to STARTED. The fields are static, but the getters are instance methods reached
 * through INSTANCE. Each getter returns the same object on every call, so all callers share it.
 */
package com.naver.prismplayer.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.naver.prismplayer.StreamConfig;
import com.naver.prismplayer.live.LiveStatus;
import com.naver.prismplayer.live.LiveStatusModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default values used by the UI.
 */
public final class UiDefaults {
    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private UiDefaults() {
    }

    @NotNull
    public static final UiDefaults INSTANCE = new UiDefaults();

    @Nullable
    private static final Drawable defaultDrawable = null;

    /**
     * Options and settings with nothing set.
     */
    @NotNull
    private static final PlayerOptions defaultOptions = new PlayerOptions();

    @NotNull
    private static final PlayerSettings defaultSettings = new PlayerSettings();

    /**
     * An empty Uri array, followed by zeros for each numeric argument.
     */
    @NotNull
    private static final StreamConfig defaultSource = new StreamConfig(new Uri[0], 0, 0, 0, 0, 0, 0);

    /**
     * The id is the empty string, the status is STARTED, and the remaining arguments are null or
     * 0L.
     */
    @NotNull
    private static final LiveStatusModel defaultLiveStatus = new LiveStatusModel("", LiveStatus.STARTED, null, 0L, null);

    @Nullable
    public final Drawable getDefaultDrawable() {
        return defaultDrawable;
    }

    @NotNull
    public final LiveStatusModel getDefaultLiveStatus() {
        return defaultLiveStatus;
    }

    @NotNull
    public final StreamConfig getDefaultSource() {
        return defaultSource;
    }

    @NotNull
    public final PlayerSettings getDefaultSettings() {
        return defaultSettings;
    }

    @NotNull
    public final PlayerOptions getDefaultOptions() {
        return defaultOptions;
    }
}
