/*
 * Checks that setting audioNormalizeParams swaps out only the previous normalize params in the
 * player's effect set. It also checks that an audio pipeline forwards effects and the enabled
 * switch to every processor it builds.
 */
package com.naver.prismplayer.player.audio

import android.os.Looper
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.audio.AudioNormalizeParams.NormalizeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioNormalizeTest {

    /**
     * An effect with no settings, used to show that other effects survive the swap.
     */
    private object Reverb : AudioEffect

    @Test
    fun normalizeParamsReplaceTheOldOnesAndKeepOtherEffects() {
        val fake = Fake().apply { values["audioEffects"] = setOf(Reverb, AudioNormalizeParams(NormalizeMode.CLIENT)) }
        val player = fake.of<PrismPlayerApi>()
        val params = AudioNormalizeParams(NormalizeMode.STRICT, targetLoudness = -24f)

        player.audioNormalizeParams = params
        // Run the pending main looper tasks before reading the effects back.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(setOf(Reverb, params), fake.values["audioEffects"])
        assertEquals(params, player.audioNormalizeParams)
        assertNotSame("a copy is kept", params, player.audioNormalizeParams)
    }

    @Test
    fun aPipelineHandsTheEffectsAndTheSwitchToEachProcessor() {
        val processors = List(2) { Fake() }
        val factories = processors.map { fake -> AudioProcessor.Factory { fake.of() } }.toTypedArray()
        // Effects start as null here; they are set afterwards.
        val pipeline = AudioPipelinesKt.create(factories, null)!!
        val effects = setOf(AudioNormalizeParams(NormalizeMode.DEFAULT))

        pipeline.setEffectTypes(effects)
        pipeline.setEnabled(true)
        // The second call with the same value reaches no processor, as the recorded calls show.
        pipeline.setEnabled(true)

        processors.forEach {
            assertEquals(listOf("setEffectTypes" to listOf<Any?>(effects), "setEnabled" to listOf<Any?>(true)), it.calls)
        }
        // An empty factory array gives null even when effects are passed.
        assertNull("no factories, no pipeline", AudioPipelinesKt.create(emptyArray(), effects))
    }
}
