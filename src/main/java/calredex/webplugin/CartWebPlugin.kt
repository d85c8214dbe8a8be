/*
 * Claims URLs on the shopping host that contain a cart path segment and answers each with a blank
 * action, whatever its arguments.
 */
package calredex.webplugin

class CartWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.Blank()
    }

    override val pluginName: String
        get() = CartWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("cart")

    override val hosts: List<String>
        get() = arrayListOf("shopping.example")
}
