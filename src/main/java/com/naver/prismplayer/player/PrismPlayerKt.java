/*
 * Static entry points that hand each call to the shared PlayerHandle.PlayerFocusManager and return
 * its result unchanged, keeping no state of their own. Registering priorities, hints and group
 * listeners, querying or seeking the focused player, and requesting or observing focus all reach
 * that one manager. Calls made here and calls made on the manager directly therefore act on the
 * same focus state.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Static facade that forwards every call to PlayerHandle.PlayerFocusManager.
 */
public final class PrismPlayerKt {
    static {
        // PlayerHandle 클래스 초기화
        PlayerHandle.PlayerFocusManager focusManager = PlayerHandle.PlayerFocusManager;
    }

    /**
     * 포커스 매니저에 이름과 priority 목록을 설정한다.
     */
    @kotlin.jvm.JvmStatic
    public static void setPriorities(@NotNull String name, @NotNull int... priorities) {
        // The name and the vararg priorities are passed as given, and an empty array is forwarded
        // as is.
        PlayerHandle.PlayerFocusManager.setPriorities(name, priorities);
    }

    @Nullable
    public static PlayerHandle getFocusedPlayer() {
        return PlayerHandle.PlayerFocusManager.getFocusedPlayer();
    }

    public static int getFocusedPriority() {
        return PlayerHandle.PlayerFocusManager.getFocusedPriority();
    }

    @kotlin.jvm.JvmStatic
    @Nullable
    public static PlayerHandle seekFocused(long position) {
        // The position is handed over with no range check here, and any validation is left to the
        // manager.
        return PlayerHandle.PlayerFocusManager.seekFocused(position);
    }

    @kotlin.jvm.JvmStatic
    @Nullable
    public static PlayerHandle withCondition(@NotNull Function1<? super PlayerHandle.PlayerCondition.ConditionFactory, ? extends PlayerHandle.PlayerCondition> conditionTask) {
        // The function maps a ConditionFactory to a PlayerCondition and is passed to the manager
        // without being called here.
        return PlayerHandle.PlayerFocusManager.withCondition(conditionTask);
    }

    /**
     * 포커싱 변경에 대한 리스너를 등록한다.
     */
    @kotlin.jvm.JvmStatic
    public static void addListener(@NotNull PlayerHandle.GroupListener conditionTask) {
        // Listeners added here share the registry that GotFocusTask and RequestFocusTask register
        // with, so they get the same focus callbacks.
        PlayerHandle.PlayerFocusManager.addListener(conditionTask);
    }

    @kotlin.jvm.JvmStatic
    public static void removeListener(@NotNull PlayerHandle.GroupListener conditionTask) {
        PlayerHandle.PlayerFocusManager.removeListener(conditionTask);
    }

    @kotlin.jvm.JvmStatic
    public static void registerHints(@NotNull Pair<Integer, String>... hints) {
        PlayerHandle.PlayerFocusManager.registerHints(hints);
    }

    @kotlin.jvm.JvmStatic
    @kotlin.jvm.JvmOverloads
    @NotNull
    public static PlayerHandle requestFocus(int priority) {
        // The listener is left out, so none is attached.
        return PlayerHandle.PlayerFocusManager.focusPlayerWith(priority);
    }

    @kotlin.jvm.JvmStatic
    @kotlin.jvm.JvmOverloads
    @NotNull
    public static PlayerHandle focusPlayerWith(int priority, @Nullable PlayerHandle.PlayerEventListener listener) {
        // Unlike requestFocus, this passes the listener, which may be null, to the two-argument
        // manager overload.
        return PlayerHandle.PlayerFocusManager.focusPlayerWith(priority, listener);
    }

    @kotlin.jvm.JvmStatic
    @NotNull
    public static PlayerHandle observeAll(int priority, @NotNull Function3<? super PlayerHandle, ? super Boolean, ? super PrismPlayerApi, Unit> observer) {
        // The observer takes the handle, a Boolean flag and the player API, and the manager
        // decides when to call it.
        return PlayerHandle.PlayerFocusManager.observeAll(priority, observer);
    }

    @kotlin.jvm.JvmStatic
    @Nullable
    public static PlayerHandle runOnFocused(@NotNull Function2<? super PlayerHandle, ? super PrismPlayerApi, Unit> block) {
        // Goes to runOnFocused, a separate manager method from runOnFocusedPlayer below, though
        // both take the same block type.
        return PlayerHandle.PlayerFocusManager.runOnFocused(block);
    }

    @kotlin.jvm.JvmStatic
    @Nullable
    public static PlayerHandle runOnFocusedPlayer(@NotNull Function2<? super PlayerHandle, ? super PrismPlayerApi, Unit> block) {
        return PlayerHandle.PlayerFocusManager.runOnFocusedPlayer(block);
    }


}
