package com.naver.prismplayer.player.audio;

import com.naver.prismplayer.player.PlayerEvent;
import com.naver.prismplayer.player.PlayerControls.PlayerState;

import kotlin.jvm.functions.Function1;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

/**
 * 오디오 트랙을 후처리할 수 있는 모듈
 */
public interface AudioProcessor extends com.google.android.exoplayer2.audio.AudioProcessor {

    /**
     * Builds one processor per requested effect set; used by AudioPipelinesKt.create.
     */
    interface Factory {
        /**
         * <code>AudioProcessor</code>인스턴스를 생성합니다.
         *
         * @param effectTypes processor에 원하는 effectTypes
         * @return 생성된 <code>AudioProcessor</code> 인스턴스
         */
        @NotNull
        AudioProcessor create(@Nullable Set<? extends AudioEffect> effectTypes);
    }

    /**
     * <code>AudioProcessor</code>의 볼륨을 설정합니다.
     *
     * @param l 왼쪽 볼륨
     * @param r 오른쪽 볼륨
     */
    void setVolume(float l, float r);

    /**
     * <code>AudioProcessor</code>의 활성화 여부를 설정합니다.
     *
     * @param enabled 작업을 수행하도록 설정할지 여부
     */
    void setEnabled(boolean enabled);

    @Nullable
    Function1<PlayerState, Unit> getStateListener();

    /**
     * <code>AudioProcessor</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setStateListener(@Nullable Function1<? super PlayerState, Unit> listener);

    @Nullable
    Function1<PlayerEvent, Unit> getProcessorListener();

    /**
     * <code>AudioProcessor</code>의 내부 상태 변화를 전달받을 리스너
     */
    void setProcessorListener(@Nullable Function1<? super PlayerEvent, Unit> listener);

    /**
     * 적용할 오디오 이펙트 종류를 설정한다.
     *
     * @param effectTypes processor에 원하는 effectTypes
     */
    void setEffectTypes(@Nullable Set<? extends AudioEffect> effectTypes);

    final class AudioProcessorDefaults {

        /**
         * Default implementation ignores volume; processors that apply gain must override.
         */
        public static void setVolumeDefault(@NotNull AudioProcessor processor, float l, float r) {
            // no-op
        }

        /**
         * Default ignores the flag, so a processor without an override stays in whatever state it
         * was in.
         */
        public static void setEnabledDefault(@NotNull AudioProcessor processor, boolean enabled) {
            // no-op
        }
    }
}
