/*
 * Contract for loading metadata entries for a media item on a player. start begins loading and
 * reports lists of entries through the callback, and stop ends loading.
 */
package com.naver.prismplayer.metadata;

import com.naver.prismplayer.Media;
import com.naver.prismplayer.player.PrismPlayerApi;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface MetadataLoader {
    void start(@NotNull PrismPlayerApi player, @NotNull Media media, @NotNull Function1<? super List<? extends MetadataEntry>, Unit> callback);

    void stop();
}
