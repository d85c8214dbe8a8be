package com.naver.prismplayer.player;

import ka.l_2;
import ka.m_2;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Static facade that forwards every call to PlayerHandle.FOCUS_MANAGER.
 */
public final class PrismPlayerKt {
    static {
        // PlayerHandle 클래스 초기화
        PlayerHandle.PlayerFocusManager focusManager = PlayerHandle.FOCUS_MANAGER;
    }

    /**
     * 포커스 매니저에 이름과 priority 목록을 설정한다.
     */
    @h8.m_2
    public static void setPriorities(@l_2 String name, @l_2 int... priorities) {
        PlayerHandle.FOCUS_MANAGER.setPriorities(name, priorities);
    }

    @m_2
    public static PlayerHandle getFocusedPlayer() {
        return PlayerHandle.FOCUS_MANAGER.getFocusedPlayer();
    }

    public static int getFocusedPriority() {
        return PlayerHandle.FOCUS_MANAGER.getFocusedPriority();
    }

    @h8.m_2
    @m_2
    public static PlayerHandle seekFocused(long position) {
        return PlayerHandle.FOCUS_MANAGER.seekFocused(position);
    }

    @h8.m_2
    @m_2
    public static PlayerHandle withCondition(@l_2 i8.l_2<? super PlayerHandle.PlayerCondition.ConditionFactory, ? extends PlayerHandle.PlayerCondition> conditionTask) {
        return PlayerHandle.FOCUS_MANAGER.withCondition(conditionTask);
    }

    /**
     * 포커싱 변경에 대한 리스너를 등록한다.
     */
    @h8.m_2
    public static void addListener(@l_2 PlayerHandle.GroupListener conditionTask) {
        PlayerHandle.FOCUS_MANAGER.addListener(conditionTask);
    }

    @h8.m_2
    public static void removeListener(@l_2 PlayerHandle.GroupListener conditionTask) {
        PlayerHandle.FOCUS_MANAGER.removeListener(conditionTask);
    }

    @h8.m_2
    public static void registerHints(@l_2 Pair<Integer, String>... hints) {
        // Each hint pairs a priority with a name.
        PlayerHandle.FOCUS_MANAGER.registerHints(hints);
    }

    @h8.m_2
    @h8.i_2
    @l_2
    public static PlayerHandle requestFocus(int priority) {
        // Mask 2 marks the listener argument as omitted, so the default listener is used.
        return PlayerHandle.PlayerFocusManager.focusPlayerWith$default(PlayerHandle.FOCUS_MANAGER, priority, null, 2, null);
    }

    @h8.m_2
    @h8.i_2
    @l_2
    public static PlayerHandle focusPlayerWith(int priority, @m_2 PlayerHandle.PlayerEventListener listener) {
        // Focuses the player with the given priority and attaches an optional event listener.
        return PlayerHandle.FOCUS_MANAGER.focusPlayerWith(priority, listener);
    }

    @h8.m_2
    @l_2
    public static PlayerHandle observeAll(int priority, @l_2 i8.q_2<? super PlayerHandle, ? super Boolean, ? super PrismPlayerApi, Unit> observer) {
        // Registers an observer called with the handle, a flag and the player for the given
        // priority.
        return PlayerHandle.FOCUS_MANAGER.observeAll(priority, observer);
    }

    @h8.m_2
    @m_2
    public static PlayerHandle runOnFocused(@l_2 i8.p_2<? super PlayerHandle, ? super PrismPlayerApi, Unit> block) {
        // Runs block on the currently focused player; the return value may be null.
        return PlayerHandle.FOCUS_MANAGER.runOnFocused(block);
    }

    @h8.m_2
    @m_2
    public static PlayerHandle runOnFocusedPlayer(@l_2 n7.b_2<PlayerHandle, PrismPlayerApi> block) {
        return PlayerHandle.FOCUS_MANAGER.runOnFocusedPlayer(block);
    }


}
