/*
 * createMac builds an HMAC-SHA256 Mac from a text key once, and sign then reuses that Mac for each
 * URL. The signed message is the URL text followed directly by the decimal milliseconds. The
 * Base64 signature is URL-encoded before it is appended. A verifier has to rebuild the same
 * string, so the ts value sent must be the one that was signed.
 */
package app.security.hmac

import android.util.Base64
import java.security.InvalidKeyException
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs URLs with an HMAC: the signature covers the URL and the time of signing, and both are
 * appended to the URL as the parameters `ts` and `sig`.
 */
object HmacCrypto {
    private const val ALGORITHM = "HmacSHA256"

    /** A MAC for [key]; an empty key is refused with InvalidKeyException. */
    fun createMac(key: String): Mac {
        if (key.isEmpty()) throw InvalidKeyException("Empty key")
        // Kotlin's toByteArray turns the key into UTF-8 bytes.
        return Mac.getInstance(ALGORITHM).apply { init(SecretKeySpec(key.toByteArray(), ALGORITHM)) }
    }

    fun sign(mac: Mac, url: String, timeMillis: Long = System.currentTimeMillis()): String {
        // A Mac is not thread-safe and doFinal resets it, so the lock keeps concurrent calls from
        // mixing their input.
        val signature = synchronized(mac) { mac.doFinal((url + timeMillis).toByteArray()) }
        val encoded = URLEncoder.encode(Base64.encodeToString(signature, Base64.NO_WRAP), "UTF-8")
        // Picks & when the URL already has a query, so the two new parameters extend it instead of
        // starting a second one.
        val separator = if (url.contains('?')) '&' else '?'
        return "$url${separator}ts=$timeMillis&sig=$encoded"
    }
}
