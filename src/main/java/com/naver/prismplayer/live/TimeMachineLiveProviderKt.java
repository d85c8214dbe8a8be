package com.naver.prismplayer.live;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class TimeMachineLiveProviderKt {
    @NotNull
    public static final Pair<LiveStatus, Object> destructureLiveExtra(@Nullable Object extra) {
        if (extra instanceof TimeMachineLiveProvider.Extra) {
            TimeMachineLiveProvider.Extra liveExtra = (TimeMachineLiveProvider.Extra) extra;
            return TuplesKt.to(liveExtra.getPendingStatus(), liveExtra.getMetadata());
        }
        return TuplesKt.to(null, extra);
    }
}
