/*
 * Declares five kinds, with no data attached to any constant.
 */
package app.live.session

/** Kinds of notices the live session sends. */
enum class NoticeType {
    CHAT,
    FIXED_CHAT,
    LAYER,
    SINGLE_USE,
    MAINTENANCE
}
