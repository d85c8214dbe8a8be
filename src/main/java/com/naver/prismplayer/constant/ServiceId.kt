/*
 * Service id constants; matches is plain equality, so a configured UNKNOWN matches only a current
 * UNKNOWN.
 */
package com.naver.prismplayer.constant

/** The id of the service (app) that plays, as configured in the installed player. */
object ServiceId {
    const val UNKNOWN = 0

    /** Whether a configured service id applies to the playing service. */
    @JvmStatic
    fun matches(configured: Int, current: Int): Boolean = configured == current
}
