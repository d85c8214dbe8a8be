/*
 * Defines the header states a web plugin can report. Blank, Loading and Failed keep all the
 * defaults: an empty title, no resource and progress 0. The finished kinds set progress to
 * COMPLETE. Only PurchaseAction and Completed carry a page URL, and they title the header
 * differently, one with a string resource id and the other with plain text.
 */
package calredex.webplugin

/**
 * What a web plugin decided for a URL that the modal web view opens: the header it shows (title,
 * title resource, load progress) and, for the pages it shows itself, their URL.
 */
sealed class PluginAction(
    open val title: String = "",
    open val titleResId: Int = 0,
    open val progress: Int = 0
) {
    class Blank : PluginAction()

    class Loading : PluginAction()

    class Failed : PluginAction()

    class BridgeAction : PluginAction(progress = COMPLETE)

    class ChannelHomeAction : PluginAction(progress = COMPLETE)

    /** A purchase page: its title is a resource. */
    class PurchaseAction(url: String, titleId: Int) : PluginAction(titleResId = titleId, progress = COMPLETE) {
        val pageUrl: String = url
    }

    /** A page shown in the modal under [name]; [overlayId] is the view laid over it, 0 for none. */
    class Completed(name: String, url: String, val overlayId: Int = 0) :
        PluginAction(title = name, progress = COMPLETE) {
        val pageUrl: String = url
    }

    companion object {
        /**
         * The progress value of 100 that every finished kind passes.
         */
        const val COMPLETE = 100
    }
}
