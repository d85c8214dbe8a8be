/*
 * Keeps one java.net CookieManager whose store mirrors the cookie map read from the player
 * configuration, and builds Cookie request headers from it. getCookieHeader first calls
 * refreshCookies, which compares the newly read map with the cached one. Only when they differ
 * does it empty the store and refill it through toCookieList. The cached map and the store are
 * shared state and are touched only while holding LOCK.
 */
package com.naver.prismplayer.net

import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayerApi
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URI

/**
 * Process-wide cookie store fed from PrismPlayerApi.player.cookies; every read and write of
 * the store goes through LOCK.
 */
object CookieProvider {

    private const val LOG_TAG = "CookieManager"

    private val LOCK = Any()
    private var cachedCookies: Map<String, String>? = null
    private val cookieManagerLazy = lazy(CookieManagerFactory)

    private object CookieManagerFactory : () -> CookieManager {

        override fun invoke() =
            CookieManager(null, CookiePolicy.ACCEPT_ALL)
    }

    private object CookieFormatter : (HttpCookie) -> String {
        override fun invoke(cookie: HttpCookie) =
            "${cookie.name}=${cookie.value}"
    }

    fun getCookieHeader(uri: URI): String? {
        refreshCookies()
        synchronized(LOCK) {
            // Returns null rather than an empty string when no stored cookie matches the URI;
            // matching cookies are joined as, for example, a=1; b=2.
            return getCookieManager().cookieStore[uri]
                ?.takeIf { it.isNotEmpty() }?.asSequence()
                ?.map(CookieFormatter)
                ?.joinToString("; ")
        }
    }

    /**
     * 설정에서 쿠키를 다시 읽어, 바뀐 경우 쿠키 저장소를 갱신한다.
     */
    fun refreshCookies() {
        synchronized(LOCK) {
            val result = runCatching {
                PrismPlayerApi.player.cookies
            }.onFailure { e ->
                Logger.w(
                    LOG_TAG, "invalidateCookies : Getting cookies from configuration failed!! " +
                            "thread = ${Thread.currentThread().name}, e = $e"
                )
            }

            // A failed read keeps the cached map, so the store stays as it was; a successful read
            // of null differs from a non-null cache and empties the store.
            val newCookies = if (result.isFailure) {
                cachedCookies
            } else {
                result.getOrNull()
            }

            if (newCookies != cachedCookies) {
                cachedCookies = newCookies

                // Clear current cookies.
                getCookieManager().cookieStore.removeAll()

                // Set new cookies.
                newCookies?.toCookieList()?.forEach { cookie ->
                    getCookieManager().cookieStore.add(null, cookie)
                }
            }
        }
    }

    private fun getCookieManager() = cookieManagerLazy.value
}
