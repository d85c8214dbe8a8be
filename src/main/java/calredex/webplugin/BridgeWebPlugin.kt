/*
 * Resolves URLs on the live-commerce host, or its subdomains, that contain a livebridge path
 * segment to a bridge action, ignoring all resolve arguments.
 */
package calredex.webplugin

class BridgeWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.BridgeAction()
    }

    override val pluginName: String
        get() = BridgeWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("livebridge")

    override val hosts: List<String>
        get() = arrayListOf("live-commerce.example")
}
