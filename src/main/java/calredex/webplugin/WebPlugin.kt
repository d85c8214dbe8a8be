/*
 * Defines the contract for URL plugins: matches decides whether a plugin claims a URL, and resolve
 * turns a claimed URL into a PluginAction. The default matches checks paths only after a host
 * matches.
 */
package calredex.webplugin

import android.net.Uri
import logging.DebugLogger
import logging.Logger

interface WebPlugin {
    fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction
    val pluginName: String
    val paths: List<String>
    val hosts: List<String>

    // 공통 URL 매칭 로직
    fun matches(url: String?): Boolean {
        if (url == null) return false

        try {
            val uri = Uri.parse(url)
            val uriHost = uri.host
            val uriPathSegments = uri.pathSegments

            // Accepts an exact, case-insensitive host or any subdomain of it. A dot is required
            // before the target, so prefixed look-alike hosts fail. A URL with no host never
            // matches.
            val hostMatch = hosts.any { targetHost ->
                uriHost != null && (
                    uriHost.equals(targetHost, ignoreCase = true) ||
                        uriHost.endsWith(".$targetHost", ignoreCase = true)
                    )
            }

            DebugLogger.log(pluginName, "$pluginName > hostMatch : $hostMatch, url : $url")

            if (hostMatch) {
                // Segments are compared whole and case-sensitively. One matching segment anywhere
                // in the path is enough.
                val pathMatch = uriPathSegments.map { segment ->
                    paths.any { it == segment }
                }.any { it }
                DebugLogger.log(pluginName, "$pluginName > pathMatch : $pathMatch, url : $url")
                return pathMatch
            } else {
                return false
            }
        } catch (e: Throwable) {
            Logger.error(pluginName, "webPluginUrl > 파싱에러, url=$url", e)
            return false
        }
    }
}
