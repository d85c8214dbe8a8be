/*
 * Turns URLs on the pay host that contain an orderSheet segment into a purchase action. The action
 * carries the url and the purchase title id from the chat string resources.
 */
package calredex.webplugin

import resources.ChatStrings

class PurchaseWebPlugin(val callback: ((PluginAction) -> Unit)? = null) : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.PurchaseAction(url = url, titleId = ChatStrings.Ids.purchase)
    }

    override val pluginName: String
        get() = PurchaseWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("orderSheet")

    override val hosts: List<String>
        get() = arrayListOf("pay.example")
}
