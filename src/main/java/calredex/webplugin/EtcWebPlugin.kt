/*
 * Serves as the catch-all plugin. It completes any URL with its name (empty when null) and the
 * url, so its empty host and path lists never matter.
 */
package calredex.webplugin

import logging.DebugLogger

class EtcWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.Completed(name ?: "", url)
    }

    override val pluginName: String
        get() = EtcWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf<String>()

    override val hosts: List<String>
        get() = arrayListOf<String>()

    /**
     * Overrides the shared host and path check and accepts every URL, even null.
     */
    override fun matches(url: String?): Boolean {
        DebugLogger.log(pluginName, "$pluginName > allMatch")
        return true
    }
}
