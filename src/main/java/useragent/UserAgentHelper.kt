/*
 * Appends the viewer's marker to a User-Agent string.
 */
package useragent

import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants

/** The User-Agent of the viewer's web pages: the WebView's own, marked as the viewer's. */
object UserAgentHelper {
    /**
     * Null or blank input yields ViewerConstants.SELECTIVE_NAME alone; any other input is joined
     * to it with one space.
     */
    fun decorate(userAgent: String?): String =
        listOfNotNull(userAgent?.takeIf { it.isNotBlank() }, ViewerConstants.SELECTIVE_NAME).joinToString(" ")
}
