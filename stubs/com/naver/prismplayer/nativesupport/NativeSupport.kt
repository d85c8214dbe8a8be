package com.naver.prismplayer.nativesupport

import android.content.Context

/**
 * Stand-in for the player's native key library (JNI), which can't be had. Each key (an API
 * address, or a token key or salt) is a setting: the system property "prismplayer.key.<id>",
 * empty when it is not set.
 */
object NativeSupport {
    @JvmStatic
    fun getKey(context: Context, id: Int): String = System.getProperty("prismplayer.key.$id").orEmpty()
}
