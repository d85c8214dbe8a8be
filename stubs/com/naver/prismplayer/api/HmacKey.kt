package com.naver.prismplayer.api

/**
 * Stand-in for the player's HMAC key provider, which can't be had: the key that signs requests
 * to the released (and candidate) live API is the system property "prismplayer.hmac.real".
 */
object HmacKey {
    val REAL: String? get() = System.getProperty("prismplayer.hmac.real")
}
