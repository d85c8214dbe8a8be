/*
 * Maps the plugin action that opened a page to the kind of header the web modal shows. Purchase
 * actions give PURCHASE, bridge and channel-home actions give BRIDGE, and any other action gives
 * DEFAULT.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.webplugin

import calredex.webplugin.PluginAction

/** What a web modal's header shows for the page in it, from the web plugin that took the page. */
enum class ShoppingLiveViewerWebModalTitleType {
    /** A page of its own title. */
    DEFAULT,

    /** A purchase page: the purchase title. */
    PURCHASE,

    /** A bridge or channel page, shown as it is. */
    BRIDGE;

    companion object {
        /**
         * The branches are checked top to bottom with is, so an action that matches more than one
         * type takes the first branch it matches.
         */
        fun of(action: PluginAction): ShoppingLiveViewerWebModalTitleType = when (action) {
            is PluginAction.PurchaseAction -> PURCHASE
            is PluginAction.BridgeAction, is PluginAction.ChannelHomeAction -> BRIDGE
            else -> DEFAULT
        }
    }
}
