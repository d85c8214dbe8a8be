package com.naver.prismplayer.player.audio;

import android.os.Looper;

import com.naver.prismplayer.player.PlayerEvent;
import com.naver.prismplayer.player.PlayerState;

import i8.l_2;

import java.util.Set;

import ka.m_2;

import kotlin.Unit;

/**
 * AudioProcessor를 그룹핑하는 역할
 */
public interface AudioPipeline {

    /**
     * <code>AudioPipeline</code>을 구성하는 AudioProcessor들
     */
    @ka.l_2
    AudioProcessor[] getProcessors();

    /**
     * Listener receiving pipeline state changes; may be null.
     */
    @m_2
    l_2<PlayerState, Unit> getStateListener();

    /**
     * <code>AudioPipeline</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setStateListener(@m_2 l_2<? super PlayerState, Unit> listener);

    @m_2
    l_2<PlayerEvent, Unit> getProcessorListener();

    /**
     * <code>AudioPipeline</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setProcessorListener(@m_2 l_2<? super PlayerEvent, Unit> listener);

    /**
     * 적용할 오디오 이펙트 종류를 설정한다.
     *
     * @param effectTypes processor에 원하는 effectTypes
     */
    void setEffectTypes(@m_2 Set<? extends AudioEffect> effectTypes);

    /**
     * Turns processing by the grouped processors on or off.
     */
    void setEnabled(boolean enabled);

    @m_2
    Looper getLooper();

    /**
     * Looper on which the pipeline works; null is allowed.
     */
    void setLooper(@m_2 Looper looper);

}
