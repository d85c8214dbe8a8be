/*
 * Reads the device locale's country code; an empty country becomes null, and null never counts as
 * Japan.
 */
package com.naver.prismplayer.utils

import java.util.Locale

/**
 * The region (ISO 3166 country code) that the play APIs are chosen by: the device's.
 */
object DefaultRegion {
    fun current(): String? = Locale.getDefault().country.ifEmpty { null }

    fun isJapan(region: String?): Boolean = region.equals(Locale.JAPAN.country, ignoreCase = true)
}
