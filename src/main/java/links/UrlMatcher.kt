package links

/**
 * Keyword checks on URL text.
 */
object UrlMatcher {
    /** True when the keyword occurs anywhere in the URL, ignoring case. */
    fun containsKeyword(url: String, keyword: String): Boolean = url.contains(keyword, ignoreCase = true)
}
