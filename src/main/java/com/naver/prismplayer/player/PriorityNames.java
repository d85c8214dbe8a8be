/*
 * Process-wide registry that maps priority values to display names for PriorityFormatter. The
 * getter returns the live mutable map, which keeps insertion order.
 */
package com.naver.prismplayer.player;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PriorityNames {

    @NotNull
    private static final Map<Integer, String> priorityNames = new LinkedHashMap<>();

    @NotNull
    public static final Map<Integer, String> getPriorityNames() {
        return priorityNames;
    }
}
