package com.naver.prismplayer.player.exocompat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1_2;

import com.google.android.exoplayer2.util.e_2;
import com.naver.prismplayer.player.traffic.ThrottlingDataSource;

import i8.l_2;

import kotlin.Unit;

public class TrafficControllers {

    private static final Object lock = new Object();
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
    @l1_2
    public static ThrottlingDataSource create(@Nullable Context context, @NonNull e_2 clock, @Nullable l_2<Long, Unit> sleepMsHandler) {
        com.google.android.exoplayer2.upstream.x_2.b_2 factory;
        factory = new com.google.android.exoplayer2.upstream.x_2.b_2(context).c(clock);
        // With no handler, the two-argument constructor is used so the data source keeps its own
        // default sleep behaviour.
        if (sleepMsHandler == null)
            return new ThrottlingDataSource(factory.a(), clock);
        else
            return new ThrottlingDataSource(factory.a(), clock, sleepMsHandler);
    }

    @NonNull
    public static ThrottlingDataSource getInstance(@Nullable Context context) {
        // Double-checked locking; instance must stay volatile so other threads see a fully built
        // object.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is used; later contexts are ignored once the
                    // instance exists.
                    instance = create(context, e_2.a, null);
                }
            }
        }

        return instance;
    }

}
