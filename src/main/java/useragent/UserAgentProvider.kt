/*
 * Reads the http.agent system property, or empty text when it is unset.
 */
package useragent

/**
 * User-Agent sent with the viewer's own HTTP calls (LCS): the platform's HTTP agent string.
 */
object UserAgentProvider {
    fun userAgent(): String = System.getProperty("http.agent").orEmpty()
}
