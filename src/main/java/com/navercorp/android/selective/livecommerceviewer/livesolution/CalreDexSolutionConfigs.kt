/*
 * Base configuration class that CalreDex.start stores in ShoppingLiveViewerSdkConfigsManager.
 * Plain settings are open values that a host subclass overrides. The two listeners live in private
 * fields behind open getter and setter pairs, so the host can either set them at runtime or
 * override the pairs.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

/**
 * What the host app configures for the viewer at `CalreDex.start`. The host subclasses it and
 * overrides the members it needs; the defaults leave every choice to the viewer.
 */
open class CalreDexSolutionConfigs {

    /**
     * Both listeners are null until set; setting again replaces the old one, and null clears it.
     */
    private var eventListener: CalreDexEventListener? = null
    private var statusListener: CalreDexStatusListener? = null

    /** The login page opens in the host app's web view instead of the viewer's. */
    open val useServiceAppWebViewForLogin: Boolean = false

    /** Product detail pages open in the host app's web view instead of the viewer's. */
    open val useServiceAppWebViewForProductDetail: Boolean = false

    /** Whether a web modal opens with the default header (title and subtitle) rather than a title-only one. */
    open val isModalWebViewDefaultHeaderType: Boolean = true

    /** The host app's name, sent as the viewer's service id. */
    open val serviceAppName: String? = null

    /** A PiP refused for want of permission offers the system's PiP settings screen. */
    open val usePipPermissionDialog: Boolean = true

    /** The host app's push device token, sent with the notification settings. */
    open val deviceToken: String? = null

    /** Share URL of a live broadcast; `%s` takes the broadcast id. Null uses the viewer's own. */
    open fun getExternalLiveShareUrlStringFormat(): String? = null

    /** Share URL of a replay; `%s` takes the broadcast id. Null uses the viewer's own. */
    open fun getExternalReplayShareUrlStringFormat(): String? = null

    /**
     * Overriding the getter alone leaves the setter writing a field the getter no longer reads, so
     * override the pair together.
     */
    open fun getCalreDexEventListener(): CalreDexEventListener? = eventListener

    open fun setCalreDexEventListener(value: CalreDexEventListener?) {
        eventListener = value
    }

    open fun getCalreDexStatusListener(): CalreDexStatusListener? = statusListener

    open fun setCalreDexStatusListener(value: CalreDexStatusListener?) {
        statusListener = value
    }
}
