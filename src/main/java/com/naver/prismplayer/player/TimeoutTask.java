/*
 * Finishes after a fixed delay by posting itself to a Handler on the main looper, and cancel
 * removes that pending post.
 */
package com.naver.prismplayer.player;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

/**
 * 지정한 시간이 지나면 완료된다.
 */
public final class TimeoutTask extends CallbackAction implements Runnable {
    private final Handler handler;

    private final long timeoutMs;

    public TimeoutTask(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStart(int currentPriority) {
        // A zero or negative timeout finishes at once on the calling thread, while a timeout of
        // 500 finishes on the main thread about 500 ms later.
        if (timeoutMs <= 0) finish();
        else handler.postDelayed(this, timeoutMs);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        finish();
    }

    @NotNull
    @Override
    public String toString() {
        return "timeout=" + timeoutMs;
    }
}
