/*
 * Completes when the shared focus manager reports a priority change matching its target, or any
 * change when no target is set. It registers as a listener in its constructor, so it sees changes
 * from construction on, not from start. Both cancel and finishing unregister it.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 지정한 priority(지정하지 않으면 아무 priority)로 포커스가 바뀔 때까지 기다린다.
 */
public final class RequestFocusTask extends CallbackAction implements PlayerHandle.GroupListener {
    private final Integer priority;

    public RequestFocusTask(@Nullable Integer priority) {
        this.priority = priority;
        PlayerHandle.PlayerFocusManager.addListener(this);
    }

    @Override
    public void onPriorityChanged(int priority) {
        // Comparing the Integer with the int unboxes it, so values are compared: target 3 finishes
        // on onPriorityChanged(3) but not on 5, and a null target finishes on any value.
        if (this.priority == null || this.priority == priority) {
            finish();
        }
    }

    @Override
    public void onRangeChanged(int min, int max) {
        PlayerHandle.GroupListener.super.onRangeChanged(min, max);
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
        Integer priority = this.priority;
        String priorityString = null;
        if (priority != null) priorityString = PriorityFormatter.toPriorityString(priority);
        if (priorityString == null) priorityString = "any";
        return "requestFocus=" + priorityString;
    }
}
