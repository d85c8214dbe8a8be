/*
 * Lists the encryption methods an HLS key tag can declare.
 */
package com.naver.prismplayer

/** The METHOD of an HLS EXT-X-KEY. */
enum class EncryptionMethod {
    NONE, AES128, SAMPLE_AES
}
