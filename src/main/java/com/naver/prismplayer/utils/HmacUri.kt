/*
 * Pairs an API Uri with a signing key that is read anew on each access, or fixed once by the
 * secondary constructor.
 */
package com.naver.prismplayer.utils

import android.net.Uri

/**
 * An API address with the key that signs its requests (see [signUri]); a null key means the API
 * takes unsigned requests. The key is read from [keyProvider] on each use.
 */
class HmacUri(val uri: Uri, private val keyProvider: () -> String?) {

    constructor(uri: Uri, hmacKey: String?) : this(uri, { hmacKey })

    val hmacKey: String? get() = keyProvider()
}
