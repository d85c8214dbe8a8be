/*
 * Streams a file through an MD5 digest in 8 KiB reads and renders the 16-byte result as hex.
 */
package com.naver.prismplayer.security

import java.io.File
import java.security.MessageDigest

/** Checksums of downloaded files. */
object DataCodec {
    private const val BUFFER_SIZE = 8 * 1024

    /** The MD5 of the file's bytes, as lower-case hex. */
    @JvmStatic
    fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 at end of file; a 0-byte read only repeats the loop.
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x keeps leading zeros, so the string always has 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
