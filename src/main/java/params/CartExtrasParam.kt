/*
 * toQueryValue returns raw JSON from a new Gson on each call, not URL-encoded.
 */
package params

import com.google.gson.Gson

/**
 * The cart URL's `extras` parameter: the extras as JSON under one `liveCommerce` key.
 */
data class CartExtrasParam(val liveCommerce: CartExtras) {
    fun toQueryValue(): String = Gson().toJson(this)
}
