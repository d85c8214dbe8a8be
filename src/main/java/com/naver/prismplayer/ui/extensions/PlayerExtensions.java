/*
 * Tells whether a player is not showing an ad whose provider is named GLAD. The result is false
 * only for a null player, or for an active player that is playing an ad whose media has an ad
 * request with that provider name. Every other path returns true.
 */
package com.naver.prismplayer.ui.extensions;

import com.naver.prismplayer.Media;
import com.naver.prismplayer.MediaInfo;
import com.naver.prismplayer.player.PrismPlayerApi;

import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

public final class PlayerExtensions {
    public static final boolean isNotGlad(@Nullable PrismPlayerApi receiver$0) {
        // A null player gives false, the same answer as a GLAD ad.
        if (receiver$0 == null) {
            return false;
        }

        if (!receiver$0.isActive()) {
            return true;
        }

        final PrismPlayerApi player = receiver$0;
        boolean isAdPlaying = player.isPlayingAd();

        if (!isAdPlaying) {
            return true;
        }

        // in active state
        final Media media = player.getMedia();
        if (media == null) {
            return true;
        }

        final MediaInfo adInfo = media.getMediaAdRequest();
        if (adInfo == null) {
            return true;
        }

        final String providerName = adInfo.getProviderName();
        // The name is compared ignoring case, so "glad" and "Glad" also give false; a null
        // provider name gives true.
        return providerName == null || !StringsKt.equals(providerName, "GLAD", true);
    }
}
