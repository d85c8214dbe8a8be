/*
 * Sets Accept-Language to the device's default locale as a language tag, such as en-US, read when
 * each request is built. header() replaces any value already set, and each call is logged at debug
 * level under the caller's tag.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import logging.Logger
import okhttp3.Request
import java.util.Locale

/** Headers every viewer API request carries. */
object RetrofitHeaders {
    fun addCommonHeaders(builder: Request.Builder, tag: String) {
        val language = Locale.getDefault().toLanguageTag()
        builder.header("Accept-Language", language)
        Logger.debug(tag, "$tag > addCommonHeaders > Accept-Language:$language")
    }
}
