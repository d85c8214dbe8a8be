/*
 * Completes URLs on the account host that contain the login path segment, passing the name (empty
 * when null) and the url unchanged. It ignores the background flag.
 */
package calredex.webplugin

class LoginWebPlugin : WebPlugin {
    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        return PluginAction.Completed(name ?: "", url)
    }

    override val pluginName: String
        get() = LoginWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("nidlogin.login")

    override val hosts: List<String>
        get() = arrayListOf("account.example")
}
