/*
 * Turns a map of domain to cookie string into HttpCookie objects for CookieProvider, and offers
 * cookieHeader overloads that all end in CookieProvider.getCookieHeader.
 */
package com.naver.prismplayer.net

import android.net.Uri
import java.net.HttpCookie
import java.net.URI

fun cookieHeader(uri: Uri): String? = cookieHeader(uri.toString())

fun cookieHeader(uri: String): String? = cookieHeader(URI(uri))

fun cookieHeader(uri: URI): String? = CookieProvider.getCookieHeader(uri)

private fun parseCookies(domain: String, cookies: String): List<HttpCookie> =
    cookies.split(";").asSequence().mapNotNull {
        // Splits at the first '=', so "a=1; b=x=y; c" gives a=1 and b=x=y, while c, which has no
        // '=', is dropped.
        val idx = it.indexOf('=')
        if (idx > -1) {
            val key = it.substring(0, idx).trim()
            val value = it.substring(idx + 1).trim()
            val httpCookie = HttpCookie(key, value).apply {
                // Every cookie gets the map key as its domain and "/" as its path.
                this.domain = domain
                this.path = "/"
                this.version = 1
            }
            httpCookie
        } else {
            null
        }
    }.toList()

private fun parseCookies(cookies: Map<String, String>): List<HttpCookie> {
    val cookieList = ArrayList<HttpCookie>()
    for ((k, v) in cookies) {
        val cookies = parseCookies(k, v)
        cookieList.addAll(cookies)
    }
    return cookieList
}

fun Map<String, String>.toCookieList(): List<HttpCookie> = parseCookies(this)
