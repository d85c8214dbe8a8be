/*
 * Test doubles for the player. Fake turns any interface into a java.lang.reflect.Proxy that
 * records every call by name and arguments and answers property reads from its values map.
 * installFakeConfig installs such a proxy as the PlayerConfig and returns the Fake, so tests can
 * add values before the player reads them. toneWav builds a WAV file that tests can serve as
 * media.
 */
package com.naver.prismplayer

import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Test helper: a stand-in for any interface that records each call and answers getters from
 * [values] (set through setters or by the test), else with the type's zero value.
 */
class Fake {
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    val values = mutableMapOf<String, Any?>()

    /**
     * hashCode, equals and toString are answered without recording, so using the proxy in maps or
     * logs adds nothing to calls; equals is identity.
     */
    inline fun <reified T> of(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, args ->
            if (m.name == "hashCode") System.identityHashCode(proxy)
            else if (m.name == "equals") proxy === args?.get(0)
            else if (m.name == "toString") "Fake@" + System.identityHashCode(proxy)
            else handle(m, args?.toList() ?: emptyList())
        } as T

    fun names() = calls.map { it.first }

    /**
     * A one-argument setFoo stores its argument under foo and returns null. A no-argument getFoo,
     * or any other no-argument method such as isPlaying, reads its key (foo, isPlaying) from
     * values. With nothing stored, it returns the zero of a primitive return type or null
     * otherwise. For example, setSession(s) then getSession() gives s, and an unset isPlaying()
     * gives false.
     */
    fun handle(m: Method, args: List<Any?>): Any? {
        calls += m.name to args
        val name = m.name
        if (name.startsWith("set") && args.size == 1) {
            values[name.removePrefix("set").replaceFirstChar { it.lowercase() }] = args[0]
            return null
        }
        val key = if (name.startsWith("get")) name.removePrefix("get").replaceFirstChar { it.lowercase() } else name
        // containsKey rather than a null check, so a stored null is returned as null.
        if (args.isEmpty() && values.containsKey(key)) return values[key]
        // Primitive returns get a boxed zero, since a proxy handler cannot return null for a
        // primitive.
        return when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            java.lang.Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            else -> null
        }
    }
}

/** Installs a player config whose members answer from a [Fake], as a host app would at start. */
fun installFakeConfig(): Fake {
    // Clears the shared player, so the install below takes effect instead of waiting for an
    // earlier player's release.
    com.naver.prismplayer.player.PrismPlayerApi.sharedPlayer = null
    val config = Fake().apply {
        // player.context comes from this value; every other config member answers zero or null
        // unless a test adds a value.
        values["application"] = org.robolectric.RuntimeEnvironment.getApplication() as android.app.Application
    }
    com.naver.prismplayer.player.PrismPlayerApi.install(config.of<PlayerConfig>())
    return config
}

/** [seconds] of 16-bit mono PCM at 8 kHz in a WAV file: audio that needs no decoder. */
fun toneWav(seconds: Int): ByteArray {
    // For 2 seconds there are 16000 samples. That gives a 32044-byte array with RIFF size 32036
    // and data size 32000.
    val samples = 8000 * seconds
    val buffer = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
    buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
    buffer.put("data".toByteArray()).putInt(samples * 2)
    // Sine samples with a peak of 8000, well inside the 16-bit range.
    repeat(samples) { buffer.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
    return buffer.array()
}
