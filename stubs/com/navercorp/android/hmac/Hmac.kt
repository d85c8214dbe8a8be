package com.navercorp.android.hmac

import android.content.Context

/**
 * Stand-in for the maker's HMAC key library, which can't be had. The key of a flavor or server
 * group is a setting: the system property "hmac.key.<group>", empty when it is not set (and an
 * empty key signs nothing).
 */
object Hmac {
    @JvmStatic
    fun getKey(context: Context, group: String, packageName: String): String =
        System.getProperty("hmac.key.$group").orEmpty()
}
