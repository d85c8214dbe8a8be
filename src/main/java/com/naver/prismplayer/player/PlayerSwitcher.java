/*
 * Contract for moving playback from one player to another, with an optional block that receives
 * both players, plus stop. It holds a 500 ms delay constant, a shared defaults object with a
 * zero-delay effect, and a volume callback whose default duration is also 500 ms. A helper drops
 * the block when the mask marks it as left out.
 */
package com.naver.prismplayer.player;

import androidx.annotation.FloatRange;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerSwitcher {
    long SWITCH_DELAY_MS = 500L;
    @NotNull
    PlayerSwitcher.PlayerDefaults DEFAULTS = PlayerSwitcher.PlayerDefaults.INSTANCE;

    void switchPlayer(@NotNull PlayerControls fromPlayer, @NotNull PlayerControls toPlayer, @Nullable Function2<? super PlayerControls, ? super PlayerControls, Unit> block);

    void stop();

    final class PlayerDefaults {
        public static final long DELAY_MS = 500L;
        static final PlayerDefaults INSTANCE = new PlayerDefaults();
        /**
         * Built once with a 0L delay and shared by every caller through INSTANCE.
         */
        @NotNull
        private static final DelayEffect defaultState = new DelayEffect(0L);

        @NotNull
        public final DelayEffect getDefaultState() {
            return defaultState;
        }

        private PlayerDefaults() {
        }
    }

    interface VolumeCallback {

        final class VolumeCallbackDefaults {
            /**
             * Matches SWITCH_DELAY_MS and DELAY_MS only because it repeats the literal 500, so
             * changing one value leaves the others unchanged.
             */
            public static long getDuration(@NotNull PlayerSwitcher.VolumeCallback $this) {
                return 500L;
            }
        }

        long getDuration();

        /**
         * The annotation documents the 0.0 to 1.0 range for volume, but nothing here clamps the
         * value.
         */
        void onVolumeChanged(@NotNull PlayerControls player, @FloatRange(from = 0.0, to = 1.0) float volume);
    }

    final class SwitchPlayerDefaults {
        /**
         * Bit 4 of mask marks block as left out, so block is replaced with null; for example, mask
         * 4 switches players with no block. A non-null marker throws before any switch happens.
         */
        public static void switchPlayer(PlayerSwitcher switcher, PlayerControls fromPlayer, PlayerControls toPlayer, Function2 block, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start");
            } else {
                if ((mask & 4) != 0) {
                    block = null;
                }

                switcher.switchPlayer(fromPlayer, toPlayer, block);
            }
        }
    }
}
