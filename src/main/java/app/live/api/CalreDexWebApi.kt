/*
 * Exposes sendCalreDexData to WebView JavaScript through @JavascriptInterface. Each received
 * string is logged, then posted to EventBus as a CalreDexDataEvent.
 */
package app.live.api

import android.webkit.JavascriptInterface
import eventbus.EventBus
import app.event.EventMessages
import logging.Logger

class CalreDexWebApi {
    companion object {
        const val interfaceName: String = "naverappapi"
        val tag: String = CalreDexWebApi::class.java.simpleName
    }

    @JavascriptInterface
    fun sendCalreDexData(jsonString: String) {
        Logger.debug(tag, "CalreDexWebApi > sendCalreDexData > jsonString=$jsonString")

        EventBus.post(EventMessages.CalreDexDataEvent(jsonString))
    }
}
