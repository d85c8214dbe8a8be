/*
 * An immutable AdWidget that returns the name and data handed to its constructor. The data may be
 * null; the name may not.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ad widget known by its name, with optional data.
 */
public final class DefaultAdWidget implements AdWidget {

    @NotNull
    private final String name;
    @Nullable
    private final Object widgetData;

    /**
     * Both values are kept exactly as passed and never change afterward.
     */
    public DefaultAdWidget(@NotNull String name, @Nullable Object widgetData) {
        this.name = name;
        this.widgetData = widgetData;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public Object getWidgetData() {
        return widgetData;
    }
}
