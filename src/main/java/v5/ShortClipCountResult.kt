package v5

/**
 * The answer of `v1/shortclip/{shortclipId}/counts`, which the short-clip API declares; nothing
 * reads its counts yet.
 */
class ShortClipCountResult
