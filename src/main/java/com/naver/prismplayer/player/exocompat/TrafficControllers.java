/*
 * Builds ThrottlingDataSource instances whose bandwidth meter uses the same Clock as the source.
 * It also keeps one lazily created process-wide instance that uses the default clock.
 */
package com.naver.prismplayer.player.exocompat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.naver.prismplayer.player.traffic.ThrottlingDataSource;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TrafficControllers {

    private static final Object lock = new Object();
    /**
     * Volatile so that a thread skipping the lock still sees a fully built instance.
     */
    private static volatile ThrottlingDataSource instance;

    /**
     * 지정한 시계를 사용하는 {@code ThrottlingDataSource}를 생성한다.
     *
     * @param context        컨텍스트
     * @param clock          시계
     * @param sleepMsHandler 대기 처리기, null이면 전달하지 않는다
     * @return {@code ThrottlingDataSource} 인스턴스
     */
    @NonNull
    @VisibleForTesting
    public static ThrottlingDataSource create(@Nullable Context context, @NonNull Clock clock, @Nullable Function1<Long, Unit> sleepMsHandler) {
        DefaultBandwidthMeter.Builder factory;
        factory = new DefaultBandwidthMeter.Builder(context).setClock(clock);
        // With no handler, the two-argument constructor is used, leaving sleep handling to
        // whatever that constructor sets.
        if (sleepMsHandler == null)
            return new ThrottlingDataSource(factory.build(), clock);
        else
            return new ThrottlingDataSource(factory.build(), clock, sleepMsHandler);
    }

    @NonNull
    public static ThrottlingDataSource getInstance(@Nullable Context context) {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two first callers from both creating one. Only the first caller's
        // context is used, and later contexts are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = create(context, Clock.DEFAULT, null);
                }
            }
        }

        return instance;
    }

}
