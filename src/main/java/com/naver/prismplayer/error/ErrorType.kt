/*
 * Ten distinct Int constants from 0 to 9, with DEFAULT at 0; code that compares error types uses
 * these plain values.
 */
package com.naver.prismplayer.error

/** What kind of failure a play-info error stands for, as the player reports it to the viewer. */
object ErrorType {
    const val DEFAULT = 0
    const val INVALID_MEDIA = 1
    const val INVALID_AUTH = 2
    const val EXPIRED = 3
    const val NO_SERVICE = 4
    const val DELETED = 5
    const val AGE_RESTRICTED = 6
    const val SUSPENDED = 7
    const val ENCODING = 8
    const val ILLEGAL_CONTENT = 9
}
