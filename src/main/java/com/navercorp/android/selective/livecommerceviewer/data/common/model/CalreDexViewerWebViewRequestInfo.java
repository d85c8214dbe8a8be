/*
 * An immutable pair of a web page URL for the viewer page to open and the delay, in milliseconds,
 * before opening it. The delay isn't range-checked here.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model;

import androidx.annotation.NonNull;

/**
 * A web page the viewer page opens over itself (in picture-in-picture), after an optional delay.
 */
public final class CalreDexViewerWebViewRequestInfo {
    @NonNull
    private final String url;
    private final long delayMillis;

    public CalreDexViewerWebViewRequestInfo(@NonNull String url, long delayMillis) {
        this.url = url;
        this.delayMillis = delayMillis;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public long getDelayMillis() {
        return delayMillis;
    }
}
