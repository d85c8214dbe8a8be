/*
 * Sends URLs on the live-commerce host, or its subdomains, with a channels or livestar segment to
 * a channel-home action. Either segment alone is enough.
 */
package calredex.webplugin

class ChannelHomeWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.ChannelHomeAction()
    }

    override val pluginName: String
        get() = ChannelHomeWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("channels", "livestar")

    override val hosts: List<String>
        get() = arrayListOf("live-commerce.example")
}
