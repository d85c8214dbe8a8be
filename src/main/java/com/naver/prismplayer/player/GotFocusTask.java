/*
 * Completes once a given priority holds the focus, checking the shared
 * PlayerHandle.PlayerFocusManager when it starts. If that priority is already focused at start, it
 * finishes at once. Otherwise it registers itself as a listener and waits for range callbacks, and
 * both cancel and finishing unregister it.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 지정한 priority(지정하지 않으면 시작 시점의 priority)가 포커스를 얻으면 완료된다.
 */
public final class GotFocusTask extends CallbackAction implements PlayerHandle.GroupListener {
    /**
     * Integer.MAX_VALUE marks an unset target, so passing MAX_VALUE explicitly behaves like
     * passing null.
     */
    private int priority;

    public GotFocusTask(@Nullable Integer priority) {
        this.priority = (priority != null ? priority : Integer.MAX_VALUE);
    }

    @Override
    public void onRangeChanged(int min, int max) {
        // Finishes when the lowest priority of the new range equals the target: for target 2, a
        // range of 2..5 finishes and 1..5 does not.
        if (min == priority) {
            finish();
        }
    }

    @Override
    protected void onStart(int currentPriority) {
        if (priority == Integer.MAX_VALUE) {
            priority = currentPriority;
        }

        int nowCandidatePriority = priority;
        PlayerHandle.PlayerFocusManager focusManager = PlayerHandle.PlayerFocusManager;
        if (nowCandidatePriority == focusManager.getFocusedPriority()) {
            finish();
        } else {
            focusManager.addListener(this);
        }
    }

    @Override
    public void onPriorityChanged(int priority) {
        PlayerHandle.GroupListener.super.onPriorityChanged(priority);
    }

    @Override
    public void onFocusEvent(int priority) {
        PlayerHandle.GroupListener.super.onFocusEvent(priority);
    }

    @Override
    public void cancel() {
        PlayerHandle.PlayerFocusManager.removeListener(this);
    }

    @Override
    protected void onFinished() {
        PlayerHandle.PlayerFocusManager.removeListener(this);
    }

    @NotNull
    @Override
    public String toString() {
        return "gotFocus=" + PriorityFormatter.toPriorityString(priority);
    }
}
