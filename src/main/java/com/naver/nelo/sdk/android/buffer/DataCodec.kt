/*
 * Encrypts log data in two ways. Short strings go through a Tink AES-256-GCM AEAD and come back as
 * URL-safe Base64. Whole files go through a Tink AES-GCM-HKDF streaming AEAD. Both keysets share
 * one preferences file under separate names. Each method that needs a key calls initialize()
 * lazily while the initialized flag is false, so callers need no setup order, but
 * AppLogger.context must already be set. Failures surface as EncryptionException, and no
 * associated data is bound to any ciphertext.
 */
package com.naver.nelo.sdk.android.buffer

import android.util.Base64
import com.google.crypto.tink.Aead
import com.google.crypto.tink.StreamingAead
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.naver.nelo.sdk.android.AppLogger
import com.google.crypto.tink.config.TinkConfig
import com.google.crypto.tink.streamingaead.AesGcmHkdfStreamingKeyManager
import exception.EncryptionException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean

internal object DataCodec {

    private val TAG = "[${DataCodec::class.java.simpleName}] "

    private const val AEAD_KEYSET_NAME = "neloV1"
    private const val STREAMING_KEYSET_NAME = "neloSdk"
    private const val PREF_FILE_NAME = "_neloSdk_log_crypto_pref_"
    /** The Android Keystore key that encrypts both keysets in the preferences. */
    private const val MASTER_KEY_URI = "android-keystore://_neloSdk_master_key_"

    var aead: Aead? = null
    private var streamingAead: StreamingAead? = null

    var initialized = AtomicBoolean(false)

    @Synchronized
    fun initialize() {
        if (initialized.get()) {
            return
        }
        try {
            TinkConfig.register()
            // AndroidKeysetManager loads the keyset stored under AEAD_KEYSET_NAME, or generates
            // and stores a new AES-256-GCM one if none exists, so data encrypted earlier still
            // decrypts after a restart.
            val keysetHandle = AndroidKeysetManager.Builder()
                .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
                .withSharedPref(AppLogger.context, AEAD_KEYSET_NAME, PREF_FILE_NAME)
                .withMasterKeyUri(MASTER_KEY_URI)
                .build();
            aead = keysetHandle.keysetHandle.getPrimitive(Aead::class.java);

            // A separate keyset in the same preferences file; its 4 KB segments let files be
            // processed a chunk at a time.
            val streamingKeysetHandle = AndroidKeysetManager.Builder()
                .withKeyTemplate(AesGcmHkdfStreamingKeyManager.aes256GcmHkdf4KBTemplate())
                .withSharedPref(AppLogger.context, STREAMING_KEYSET_NAME, PREF_FILE_NAME)
                .withMasterKeyUri(MASTER_KEY_URI)
                .build();
            streamingAead =
                streamingKeysetHandle.keysetHandle.getPrimitive(StreamingAead::class.java);

            initialized.set(true)
        } catch (ex: Exception) {
            // Clears half-built state so that the next call retries from scratch instead of
            // finding one primitive set and the other null.
            aead = null
            streamingAead = null
            initialized.set(false)
            throw EncryptionException("${TAG}fail to create cipher key internal. ${ex.message}", ex)
        }
    }


    fun encrypt(plain: String): String {
        try {
            if (!initialized.get()) {
                initialize()
            }
            // Tink adds its nonce and tag, so the output is longer than the input; the empty
            // associated data means decrypt must also pass an empty array.
            return encodeBase64(aead!!.encrypt(plain.toByteArray(StandardCharsets.UTF_8), byteArrayOf()))
        } catch (ex: Exception) {
            throw EncryptionException(ex)
        }
    }

    fun decrypt(cipher: String): String {
        try {
            if (!initialized.get()) {
                initialize()
            }
            // Fails if the text is not valid Base64 or was not produced by this keyset, for
            // example after the app's preferences were cleared.
            return String(aead!!.decrypt(decodeBase64(cipher), byteArrayOf()), StandardCharsets.UTF_8)
        } catch (ex: Exception) {
            throw EncryptionException(ex)
        }
    }

    /**
     * Any failure, including a null or missing file or a wrong key, yields default instead of an
     * exception.
     */
    fun readFileOrDefault(file: File?, default: String?): String? {
        return try {
            readEncryptedFile(file)
        } catch (e: Exception) {
            default
        }
    }


    fun writeString(saveValue: String, saveFile: File) {
        saveFile.createNewFile()
        writeEncryptedFile(saveValue.toByteArray(StandardCharsets.UTF_8), saveFile)
    }

    fun writeEncryptedFile(bytes: ByteArray?, outputFile: File?) {
        try {
            ByteArrayInputStream(bytes).use { input ->
                FileOutputStream(outputFile).use { out ->
                    if (!initialized.get()) {
                        initialize()
                    }
                    val outputChannle =
                        streamingAead!!.newEncryptingChannel(out.channel, byteArrayOf())
                    // input.read fills only the backing array, so limit is set to the count read
                    // to make write consume exactly those bytes; clear() then resets position and
                    // limit for the next chunk.
                    val buffer = ByteBuffer.allocate(256)
                    while (true) {
                        val bytes = input.read(buffer.array())
                        if (-1 == bytes) {
                            break
                        }
                        buffer.limit(bytes)
                        outputChannle.write(buffer)
                        buffer.clear()
                    }
                    // Closing the encrypting channel writes the final segment and its tag; without
                    // it the file would not decrypt.
                    outputChannle.close()

                }
            }
        } catch (ex: Exception) {
            throw EncryptionException(ex)
        }
    }


    fun readEncryptedFile(
        inputFile: File?
    ): String {
        try {
            ByteArrayOutputStream().use { out ->
                FileInputStream(inputFile).use { input ->
                    if (!initialized.get()) {
                        initialize()
                    }
                    val inputChannel =
                        streamingAead!!.newDecryptingChannel(input.channel, byteArrayOf());
                    val buffer = ByteBuffer.allocate(256)
                    while (true) {
                        // The decrypting channel authenticates each segment, so a truncated or
                        // altered file makes read throw.
                        val bytes = inputChannel.read(buffer)
                        if (bytes <= 0) {
                            break
                        }
                        out.write(buffer.array(), 0, bytes)
                        buffer.clear()
                    }
                    inputChannel.close()
                    // All bytes are gathered before decoding, so a multi-byte UTF-8 character
                    // split across two 256-byte reads stays intact.
                    return String(out.toByteArray(), StandardCharsets.UTF_8)
                }
            }
        } catch (ex: Exception) {
            throw EncryptionException(ex)
        }
    }


    // URL-safe Base64 without line breaks
    private fun encodeBase64(input: ByteArray): String =
        Base64.encodeToString(
            input,
            Base64.NO_WRAP or Base64.URL_SAFE
        )

    private fun decodeBase64(input: String): ByteArray =
        Base64.decode(input, Base64.NO_WRAP or Base64.URL_SAFE)

    /**
     * Base64 only, no encryption; for example "ab" becomes "YWI=", since padding is kept.
     */
    fun encode(str: String): String {
        return encodeBase64(str.toByteArray(StandardCharsets.UTF_8))
    }

    fun decodeString(str: String): String {
        return String(decodeBase64(str))
    }


}
