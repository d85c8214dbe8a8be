package com.naver.prismplayer.player.audio

import androidx.annotation.MainThread
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.player.audio.AudioNormalizeParams.NormalizeMode
import com.naver.prismplayer.scheduler.checkMainThread
import com.naver.prismplayer.scheduler.post

/**
 * Returns the first element that is a T, or null when the receiver is null or holds none; reified
 * T lets the check survive erasure.
 */
internal inline fun <reified T : AudioEffect> Iterable<AudioEffect>?.findFirstAudioParams(): T? {
    val firstOrNull = this?.firstOrNull {
        it is T
    }
    return firstOrNull as? T
}

fun NormalizeMode.aka() = when (this) {
    NormalizeMode.DEFAULT -> "Default"
    NormalizeMode.CLIENT -> "Client"
    NormalizeMode.STRICT -> "Strict"
    NormalizeMode.QUALITY_SECURE -> "QualitySecure"
    NormalizeMode.TRANSPARENT -> "Transparent"
    NormalizeMode.NONE -> "None"
}

var Player.audioNormalizeParams: AudioNormalizeParams?
    @MainThread
    get() {
        checkMainThread()
        return audioEffects?.firstOrNull {
            it is AudioNormalizeParams
        } as? AudioNormalizeParams
    }
    @MainThread
    set(value) {
        // A null value is ignored, so assigning null never removes existing normalize params.
        value ?: return
        // The set is rebuilt inside the posted block so it reads audioEffects as it is when the
        // block runs, not when the setter was called.
        post {
            // 기존 AudioNormalizeParams를 제거하고 새 값의 복사본을 추가한다.
            val set = audioEffects?.takeIf {
                it.isNotEmpty()
            }?.toMutableSet() ?: mutableSetOf()
            set.removeAll { it is AudioNormalizeParams }
            // A copy is stored so later edits to the caller's mutable params do not change the
            // stored entry; metadata is shared, not cloned.
            set.add(value.copy())
            audioEffects = set
        }
    }
