package com.naver.prismplayer.player.audio;

import android.os.Looper;

import com.naver.prismplayer.player.AnalyticsEvent;
import com.naver.prismplayer.player.PlayerEvent;
import com.naver.prismplayer.player.PlayerControls.PlayerState;

import kotlin.jvm.functions.Function1;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

/**
 * AudioProcessor를 그룹핑하는 역할
 */
public interface AudioPipeline {

    /**
     * <code>AudioPipeline</code>을 구성하는 AudioProcessor들
     */
    @NotNull
    AudioProcessor[] getProcessors();

    /**
     * Listener receiving pipeline state changes; may be null.
     */
    @Nullable
    Function1<PlayerState, Unit> getStateListener();

    /**
     * <code>AudioPipeline</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setStateListener(@Nullable Function1<? super PlayerState, Unit> listener);

    @Nullable
    Function1<PlayerEvent, Unit> getProcessorListener();

    /**
     * <code>AudioPipeline</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setProcessorListener(@Nullable Function1<? super PlayerEvent, Unit> listener);

    /**
     * 적용할 오디오 이펙트 종류를 설정한다.
     *
     * @param effectTypes processor에 원하는 effectTypes
     */
    void setEffectTypes(@Nullable Set<? extends AudioEffect> effectTypes);

    /**
     * Turns processing by the grouped processors on or off.
     */
    void setEnabled(boolean enabled);

    @Nullable
    Looper getLooper();

    /**
     * Looper on which the pipeline works; null is allowed.
     */
    void setLooper(@Nullable Looper looper);

    /** Binds the pipeline to the player's audio session; no processor here needs it. */
    default void attach(int audioSessionId) {
    }

    /** Tells whether the stream is immersive (Dolby Atmos); no processor here changes with it. */
    default void setImmersiveAudio(boolean immersive) {
    }

    /** Listener of the pipeline's analytics events; no processor here sends any. */
    default void setAnalyticsListener(@Nullable Function1<? super AnalyticsEvent, Unit> listener) {
    }

}
