/*
 * Handles product, store and booking pages on four hosts. Each resolve call picks the action from
 * the background flag and the viewer SDK configuration.
 */
package calredex.webplugin

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import resources.ChatStrings

class StoreWebPlugin : WebPlugin {

    override fun resolve(name: String?, url: String, fromBackground: Boolean): PluginAction {
        // Background requests always complete straight away and skip both configuration checks.
        return if (fromBackground) {
            PluginAction.Completed(name ?: "", url)
        } else if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            val overlayId =
                if (ShoppingLiveViewerSdkUiConfigsManager.isCartShow()) ChatStrings.Ids.cart else 0
            PluginAction.Completed(name ?: "", url, overlayId = overlayId)
        } else {
            // Without external exposure, the result is a loading action.
            PluginAction.Loading()
        }
    }

    override val pluginName: String
        get() = StoreWebPlugin::class.java.simpleName

    override val paths: List<String>
        get() = arrayListOf("products", "stores", "booking")

    override val hosts: List<String>
        get() = arrayListOf("store.example", "live-commerce.example", "brand.example", "booking.example")
}
