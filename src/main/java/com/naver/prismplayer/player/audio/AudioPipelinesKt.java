package com.naver.prismplayer.player.audio;

import java.util.Set;

import ka.m_2;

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
    @m_2
    public static AudioPipeline create(@m_2 AudioProcessor.Factory[] factories, @m_2 Set<? extends AudioEffect> effectTypes) {
        // Returns null rather than an empty group, so callers must handle a missing pipeline.
        return factories == null || factories.length == 0 ? null : new AudioProcessorGroup(factories, effectTypes);
    }
}
