/*
 * Player factory that returns an existing player when there is one and otherwise creates a new
 * player through a wrapped factory.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link PlayerControls} 인스턴스를 만든다.
 * <p/>
 */
public interface PlayerFactory extends PlayerControls.PlayerFactory {

    @NotNull
    @Override
    PlayerControls create(@Nullable MediaStreamSource streamSource);

    /**
     * When this is non-null, createPlayer returns it as is instead of making a new player.
     */
    @Nullable
    PlayerControls getPlayer();

    @NotNull
    PlayerControls.PlayerFactory getFactory();

    @NotNull
    @Override
    PlayerControls create();

    final class PlayerFactoryDefaults {
        @NotNull
        public static PlayerControls createPlayer(@NotNull PlayerFactory factory) {
            return resolvePlayer(factory);
        }

        @NotNull
        public static PlayerControls createPlayer(@NotNull PlayerFactory factory, @Nullable MediaStreamSource streamSource) {
            return resolvePlayer(factory);
        }

        /**
         * Returns getPlayer() when it is non-null; otherwise returns a new player from
         * getFactory().create(). Both createPlayer overloads call this method.
         */
        private static PlayerControls resolvePlayer(PlayerFactory factory) {
            PlayerControls player = factory.getPlayer();
            return player != null ? player : factory.getFactory().create();
        }
    }
}
