/*
 * Matches URLs on the shopping host that contain a market segment and resolves each one to a
 * failed action, without reading its arguments.
 */
package calredex.webplugin

class ShoppingWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.Failed()
    }

    override val pluginName: String
        get() = ShoppingWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("market")

    override val hosts: List<String>
        get() = arrayListOf("shopping.example")
}
