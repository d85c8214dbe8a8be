/*
 * Callback pair: one takes the player API with an event, the other signals release without
 * arguments.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

import com.naver.prismplayer.player.PrismPlayerApi;

import androidx.annotation.NonNull;

public interface PlayerEventListener {
    void onPlayerEvent(@NonNull PrismPlayerApi prismPlayerApi);

    void onPlayerReleased();
}
