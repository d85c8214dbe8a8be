/*
 * Media-session helpers that seek a restricted live stream and fill a metadata builder while
 * skipping excluded keys. Both seek helpers act only when isRestrictedLive holds, meaning the
 * player is inactive, its media is restricted, and the stream is live; otherwise they do nothing.
 * A seek reads getSeekPosition, adds or subtracts the step, and passes the result to seekToLive.
 * The access$ methods just forward to the package-level helpers, so code outside the package can
 * reach them.
 */
package com.naver.prismplayer.service.mediasession;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import com.naver.prismplayer.Media;
import com.naver.prismplayer.player.ControlListener;
import com.naver.prismplayer.player.PrismPlayerApi;

import java.util.Collection;

public final class MediaSessionUtils {
    static void seekForward(PrismPlayerApi player, long timeMs) {
        boolean isTimeShift = isRestrictedLive(player);
        ControlListener controls = player.getControlListener();
        // A missing control listener does not block the forward seek; a listener that is present
        // must report getForwardAble. Example: position 10000 and step 5000 give
        // seekToLive(15000).
        if (isTimeShift && (controls == null || controls.getForwardAble())) {
            long currentPosition = player.getSeekPosition();
            player.seekToLive(currentPosition + timeMs);
        }
    }

    static void seekBackward(PrismPlayerApi player, long timeMs) {
        boolean isTimeShift = isRestrictedLive(player);
        // Backward seeks skip the listener check; position 10000 and step 5000 give
        // seekToLive(5000).
        if (isTimeShift) {
            long currentPosition = player.getSeekPosition();
            player.seekToLive(currentPosition - timeMs);
        }
    }

    private static final boolean isRestrictedLive(PrismPlayerApi player) {
        // An active player never counts as restricted live, so neither seek helper moves it.
        if (player.isActive()) {
            return false;
        }
        Media media = player.getMedia();
        return media != null && media.isRestricted() && player.isLive();
    }

    /**
     * Puts the bitmap unless its key is one of the excluded keys.
     */
    static MediaMetadataCompat.Builder putBitmap(MediaMetadataCompat.Builder receiver$0, String key, Bitmap value, final Collection<String> excludedKeys) {
        if (!excludedKeys.contains(key)) {
            receiver$0.putBitmap(key, value);
        }

        // The same builder comes back even when the key was skipped, so put calls can still be
        // chained.
        return receiver$0;
    }

    /**
     * Puts the string unless its key is one of the excluded keys.
     */
    static MediaMetadataCompat.Builder putString(MediaMetadataCompat.Builder receiver$0, String key, String value, final Collection<String> excludedKeys) {
        if (!excludedKeys.contains(key)) {
            receiver$0.putString(key, value);
        }

        return receiver$0;
    }

    // Accessors for the private helpers above.
    public static final void access$seekForward(PrismPlayerApi player, long timeMs) {
        seekForward(player, timeMs);
    }

    public static final MediaMetadataCompat.Builder access$putBitmap(MediaMetadataCompat.Builder receiver$0, String key, Bitmap value, Collection excludedKeys) {
        return putBitmap(receiver$0, key, value, excludedKeys);
    }

    public static final MediaMetadataCompat.Builder access$putString(MediaMetadataCompat.Builder receiver$0, String key, String value, Collection excludedKeys) {
        return putString(receiver$0, key, value, excludedKeys);
    }

    public static final void access$seekBackward(PrismPlayerApi player, long timeMs) {
        seekBackward(player, timeMs);
    }
}
