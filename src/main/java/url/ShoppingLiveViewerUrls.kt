/*
 * Builds replay page URLs by appending a path to the app base URL.
 */
package url

import app.url.ServiceUrls

/**
 * The web pages a replay page opens: its questions, replies and information pages under the
 * phase's app host, and the service's home.
 */
object ShoppingLiveViewerUrls {
    /**
     * For liveId 7 this gives the app base URL followed by /replays/7/questions; the other two
     * builders follow the same pattern.
     */
    fun getQuestionListUrl(liveId: Long): String = ServiceUrls.appBaseUrl + "/replays/$liveId/questions"

    fun getReplyListUrl(liveId: Long): String = ServiceUrls.appBaseUrl + "/replays/$liveId/replies"

    fun getReplayInfoUrl(liveId: Long): String = ServiceUrls.appBaseUrl + "/replays/$liveId/info"

    fun getServiceHomeUrl(): String = ServiceUrls.webBaseUrl
}
