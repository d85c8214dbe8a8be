/*
 * Carries subscription events and a URL; events default to an empty list, URL to null.
 */
package app.live.session

data class LiveSessionIoResult(
    val subscribeEvents: ArrayList<SubscribeEvent>? = arrayListOf(),
    val url: String? = null,
) {
    override fun toString(): String {
        return "LiveSessionIoResult(subscribeEvents=$subscribeEvents, url=$url)"
    }
}
