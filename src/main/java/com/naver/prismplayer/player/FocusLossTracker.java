/*
 * Callback action that finishes when its tracked priority stops being the focused one. On start it
 * takes the start priority if none was set. It finishes at once if that priority is not focused,
 * and otherwise registers with the focus manager. After that, a range change whose max equals the
 * tracked priority finishes it. Finishing and cancelling both unregister the listener.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FocusLossTracker extends CallbackAction implements PlayerHandle.GroupListener {
    // Integer.MAX_VALUE marks an unset priority.
    private int priority;

    /**
     * A null priority leaves the tracker unset until onStart supplies one.
     */
    public FocusLossTracker(@Nullable Integer priority) {
        this.priority = (null != priority) ? priority : Integer.MAX_VALUE;
    }

    @Override
    public void onPriorityChanged(int total) {
        PlayerHandle.GroupListener.super.onPriorityChanged(total);
    }

    @Override
    public void onPriorityRemoved(int priority) {
        PlayerHandle.GroupListener.super.onPriorityRemoved(priority);
    }

    @Override
    public void onRangeChanged(int min, int max) {
        // Only an exact match finishes the action: with a tracked priority of 5, the range (3, 5)
        // finishes it and (3, 6) does not.
        if (max == this.priority) {
            finish();
        }
    }

    @Override
    protected void onStart(int priority) {
        // A priority given to the constructor takes precedence; only an unset tracker adopts the
        // start priority.
        if (this.priority == Integer.MAX_VALUE) {
            this.priority = priority;
        }

        // 트래킹을 시작하기 전 이미 포커스를 잃은 경우
        if (this.priority != PlayerHandle.PlayerFocusManager.getFocusedPriority()) {
            finish();
        } else {
            PlayerHandle.PlayerFocusManager.addListener(this);
        }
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
        // An unset priority prints as EMPTY, because PriorityFormatter maps Integer.MAX_VALUE to
        // that label.
        return "lostFocus=" + PriorityFormatter.toPriorityString(priority);
    }
}
