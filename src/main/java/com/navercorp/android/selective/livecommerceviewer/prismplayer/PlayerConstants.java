/*
 * Holds two integer status constants, 200 for OK and 210 for pending, plus a single shared
 * INSTANCE.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer;

import androidx.annotation.NonNull;

public final class PlayerConstants {
    public static final int STATUS_OK = 200;
    public static final int STATUS_PENDING = 210;
    @NonNull
    public static final PlayerConstants INSTANCE = new PlayerConstants();

    private PlayerConstants() {
    }
}
