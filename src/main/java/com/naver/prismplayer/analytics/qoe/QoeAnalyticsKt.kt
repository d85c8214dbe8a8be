/*
 * Shared QoE helpers: a fixed MOCK_POLICY that carries a quality and an error stat policy, and a
 * generator of random transaction ids encoded as URL-safe Base64 without padding.
 */
package com.naver.prismplayer.analytics.qoe

import android.os.Build
import android.util.Base64
import com.naver.prismplayer.api.QoePolicyUri
import java.security.SecureRandom

/**
 * Access is serialized by the synchronized blocks in generateTransactionId.
 */
private val RANDOM = SecureRandom()
/**
 * Created on first use; it is null below API 26, so callers need another encoder there.
 */
private val ENCODER_v26: java.util.Base64.Encoder? by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        java.util.Base64.getUrlEncoder().withoutPadding()
    } else {
        null
    }
}

val MOCK_POLICY = Policy(
    "JWUXmxxnxYB9FZ9Fx9aRXT",
    now(),
    Tracking(listOf(
        StatPolicy(
            "qoe",
            "quality",
            listOf(3, 5, 8, 13, 21, 34, 60),
            QoePolicyUri.MOCK_QUALITY
        ),
        StatPolicy(
            "qoe",
            "error",
            url = QoePolicyUri.MOCK_ERROR
        )
    ))
)

// Uses java.util.Base64 on API 26+, falls back to android.util.Base64 otherwise.
internal fun generateTransactionId(): String =
    synchronized(RANDOM) {
        // 16 random bytes (128 bits) need 22 Base64 characters at 6 bits each, and no padding is
        // appended.
        ByteArray(16)
            .also { RANDOM.nextBytes(it) }
            .let { bytes ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ENCODER_v26?.encodeToString(bytes)
                } else {
                    null
                }
            }
    } ?: synchronized(RANDOM) {
        // Reached only when the first block yields null, which means below API 26. NO_WRAP keeps
        // the id on one line, like the java.util encoder's output.
        ByteArray(16).let {
            RANDOM.nextBytes(it)
            Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }
