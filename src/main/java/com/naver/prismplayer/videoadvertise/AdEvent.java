/*
 * Describes one ad event as a type, a string-to-string extras map, an optional ad and an optional
 * untyped payload. Listeners get each event through a single callback method.
 */
package com.naver.prismplayer.videoadvertise;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(@NotNull AdEvent adEvent);
    }

    enum AdEventType {
        ALL_ADS_COMPLETED,
        LOG,
        CLICKED,
        COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        FIRST_QUARTILE,
        IMPRESSION,
        MIDPOINT,
        PAUSED,
        RESUMED,
        SKIPPED,
        START,
        ICON_CLICKED,
        THIRD_QUARTILE,
        LOADED,
        PROGRESS,
        SHOW_AD_BREAK_NOTICE,
        HIDE_AD_BREAK_NOTICE,
        SCHEDULED,
        AD_META_LOADED,
        STREAM_AD_CLICKED,
        TOUCH_EVENT,
        HOST_SUSPENDED,
        HOST_RESTORED,
        HOST_PAUSED,
        HOST_RESUMED,
    }

    @NotNull
    AdEventType getType();

    @NotNull
    Map<String, String> getExtras();

    @Nullable
    Ad getAd();

    /**
     * Typed as Object and nullable, so a receiver has to check for null and cast according to the
     * event type.
     */
    @Nullable
    Object getPayload();

}
