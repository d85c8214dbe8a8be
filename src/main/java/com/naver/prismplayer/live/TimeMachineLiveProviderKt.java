package com.naver.prismplayer.live;

import ka.NotNull;
import ka.Nullable;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.TuplesKt;

@Metadata(d1 = "\0\u0012\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u001a\"\u0010\u0004\u001a\u0012\u0012\u0006\u0012\u0004\u0018\u00010\u0003\u0012\u0006\u0012\u0004\u0018\u00010\u00000\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\0\u00a8\u0006\u0005", d2 = {"", "extra", "Lkotlin/u0;", "Lcom/naver/prismplayer/live/LiveStatus;", "destructureLiveExtra", "core_release"}, k = 2, mv = {1, 4, 2})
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
