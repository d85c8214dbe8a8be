package com.naver.prismplayer.player.audio;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AudioPipelinesKt {
    public static AudioPipeline createDefault(AudioProcessor.Factory[] factories, Set effectTypes, int mask, Object marker) {
        // Bit 1 of mask means effectTypes was omitted, so null is passed.
        if ((mask & 2) != 0) effectTypes = null;
        return create(factories, effectTypes);
    }

    /**
     * AudioPipeline로서 그룹핑 모듈을 생성한다.
     *
     * @param factories   오디오프로세서 생성팩토리
     * @param effectTypes processor에 원하는 effectTypes
     * @return 그룹핑 모듈, factories가 null이거나 비어 있으면 null
     */
    @Nullable
    public static AudioPipeline create(@Nullable AudioProcessor.Factory[] factories, @Nullable Set<? extends AudioEffect> effectTypes) {
        // Returns null rather than an empty group, so callers must handle a missing pipeline.
        return factories == null || factories.length == 0 ? null : new AudioProcessorGroup(factories, effectTypes);
    }
}
