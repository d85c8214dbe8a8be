/*
 * Stand-in for the viewer's servers, which can't be had here: the viewer API (live, replay, short
 * clip, contents, pager, sandbox, agreement, channel and coupon calls), the statistics collectors (LCS,
 * the click-log batches of the nstatlog stand-in and the recommend logs), the thumbnail proxy, the notification setting
 * and the media and pages its answers point at. It answers from the state of ViewerState, loaded
 * from viewer-data.json beside it; every request is kept in [requests].
 *
 * Alone: `stubs/viewerserver/serve` (port: -Dviewer.server.port or VIEWER_SERVER_PORT, 8321 when
 * unset). ServiceUrls' local settings point the viewer at it (./start and the tests do).
 */
package viewerserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Answers HTTP calls from the state in ViewerState: serve reads the body by its content-length,
 * logs each call whose path does not begin with /_standin/, and routes it while holding the
 * state's lock, so calls change the state one at a time. route tries each pattern in turn and the
 * first match wins. Call.at fills ids only on a match, and id() and ids[n] read them, so they hold
 * only after a successful at(). An ApiError becomes its own status and body, and any other
 * exception becomes a 500. json and text replace "{server}" with baseUrl before sending.
 */
class ViewerServer(port: Int = 0, dataFile: File = defaultDataFile()) : NanoHTTPD("localhost", port) {

    val state = ViewerState(JsonParser.parseString(dataFile.readText()).asJsonObject)

    init {
        // A player that closes a media connection part-way is no fault of the server's.
        java.util.logging.Logger.getLogger(NanoHTTPD::class.java.name).level = java.util.logging.Level.OFF
    }

    /** Each request taken (but those for this list), as "METHOD /path?query" and, for a body, the body; a test may read it while requests come. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://localhost:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        val body = readBody(session)
        // (NanoHTTPD keeps a kept-alive connection's last query string: the query is told from the parameters)
        val query = session.parameters.flatMap { (name, values) -> values.map { "$name=$it" } }.joinToString("&")
        if (!session.uri.startsWith("/_standin/")) requests += "${session.method} ${session.uri}${if (query.isNotEmpty()) "?$query" else ""}${if (body.isNotEmpty()) " " + body.take(300) else ""}"
        val call = Call(session.method.name, session.uri.trim('/').split('/'), session.parameters, body, session.headers)
        return try {
            synchronized(state) { route(call) }
        } catch (e: ApiError) {
            json(e.body, e.status)
        } catch (e: Exception) {
            json(errorBody(e.toString()), Response.Status.INTERNAL_ERROR)
        }
    }

    private fun readBody(session: IHTTPSession): String {
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        if (length <= 0) return ""
        return ByteArray(length).also { DataInputStream(session.inputStream).readFully(it) }.toString(Charsets.UTF_8)
    }

    private fun route(c: Call): Response = with(state) {
        when {
            // broadcasts: lives and replays
            c.at("GET v1/broadcast/{}") -> json(broadcastInfo(c.id()))
            c.at("GET v1/broadcast/{}/extras") -> json(liveExtras(c.id(), c.query.filterValues { it.firstOrNull() == "true" }.keys))
            c.at("GET v1/broadcast/{}/playback") -> json(obj("value" to playback(c.id())))
            c.at("GET v2/video/hls-url") -> json(obj("value" to videoUrl(c.q("vid"))))
            c.at("GET v1/broadcast/{}/session-io") ->
                json(obj("url" to "{server}/session-io/${broadcast(c.id()).id()}", "subscribeEvents" to JsonArray()))
            c.at("POST v1/broadcast/{}/session-io/connected") -> ok(connectViewer(c.id()))
            c.at("GET v1/broadcast/{}/recent-comments") -> json(recentComments(c.id(), c.q("next")?.toLongOrNull() ?: 0))
            c.at("POST v1/broadcast/{}/comment") -> json(addComment(c.id(), c.body().str("comment"), c.body().str("commentType")))
            c.at("POST v1/broadcast/{}/comment-report") -> ok(reportComment(c.id(), c.body()))
            c.at("POST v1/notice") -> ok(addNotice(c.body()))
            c.at("DELETE v1/notice/{}") -> ok(deleteNotice(c.q("broadcastId")?.toLongOrNull() ?: 0, c.id()))
            c.at("POST v1/broadcast/{}/like") -> json(obj("likeCount" to like(broadcast(c.id()), c.body())))
            c.at("GET v1/broadcast/{}/events/view") -> ok(count(broadcast(c.id()), "viewEvents"))
            c.at("GET v1/broadcast/{}/events/duration-time") -> ok(count(broadcast(c.id()), "durationEvents"))
            c.at("POST v1/broadcast/{}/watched") -> ok(broadcast(c.id()).addProperty("watched", true))
            c.at("POST v1/broadcast/{}/declaration") -> ok(broadcast(c.id()).list("reports").add(c.body()))
            c.at("GET v1/broadcast/{}/exist-declaration") -> json(JsonParser.parseString((broadcast(c.id()).list("reports").size() > 0).toString()))
            c.at("GET v1/broadcast/{}/share-rebate-url") ->
                json(obj("url" to (broadcast(c.id()).str("shareUrl") ?: "{server}/pages/share/${c.id()}")))
            c.at("GET v1/broadcast/{}/event-banner") -> json(broadcast(c.id()).need("eventBanner"))
            c.at("GET v1/broadcast/{}/recommend-popup") || c.at("GET v1/broadcast/{}/replays/recommend-popup") -> json(recommendPopup(c.id()))
            // a live without a lounge: one that no viewer joins
            c.at("GET v1/broadcast/{}/lounge") -> json(broadcast(c.id()).get("lounge") ?: obj("isJoinable" to false))
            c.at("GET v1/components/broadcast/{}/contents") -> json(broadcastContents(c.id()))
            c.at("GET v1/components/shortclip/{}/contents") -> json(clipContents(c.id()))
            c.at("GET v1/broadcast-group/{}/counts") -> json(groupCounts(c.id()))
            c.at("GET v1/broadcast-group/{}") -> json(groupInfo(c.id(), c.q("broadcastId")?.toLongOrNull()))
            c.at("GET v1/promotions") -> json(obj("promotions" to broadcast(c.q("broadcastId")!!.toLong()).list("promotions")))
            c.at("POST v1/notifications/subscribe") -> json(setNotifications(c.q("nightPushAccepted") == "true"))
            c.at("GET v2/user/agreement/is-accepted") -> json(root.getAsJsonArray("agreements"))
            c.at("PUT v2/user/agreement") -> ok(acceptAgreements(c.all("types")))
            // channels and coupons
            c.at("GET v1/channels/{}/is-subscribed") -> json(obj("value" to channel(c.id()).bool("subscribed")))
            c.at("POST v1/channels/{}/subscribe") -> ok(subscribe(c.id(), true, c.query))
            c.at("DELETE v1/channels/{}/unsubscribe") -> ok(subscribe(c.id(), false, c.query))
            c.at("POST v1/channels/{}/issue-subscribe-coupons") -> ok(issueSubscribeCoupons(c.id()))
            c.at("POST v2/members/{}/coupons") -> ok(issueCoupons(c.id(), JsonParser.parseString(c.body).asJsonArray.map { it.asString }))
            // replays
            c.at("GET v2/broadcast/{}/faqs") -> json(broadcast(c.id()).need("faqs"))
            c.at("GET v1/broadcast/{}/replays/comments") -> json(replayComments(c.id(), c.q("includeBeforeComment") == "true", c.q("lastCommentNo")?.toLongOrNull() ?: 0, c.q("size")?.toIntOrNull() ?: 100))
            c.at("GET v2/broadcast/{}/replays/extras") -> json(replayExtras(c.id()))
            c.at("GET v2/broadcast/{}/replays/notices") -> json(replayNotices(c.id()))
            c.at("GET v2/broadcast/{}/replays/products") -> json(replayProducts(c.id()))
            c.at("GET v1/broadcast/{}/reply-comments") -> json(obj("list" to broadcast(c.id()).list("replies")))
            c.at("GET v1/broadcast/{}/subtitles-info") -> json(subtitlesInfo(c.id()))
            c.at("GET v1/broadcast/{}/subtitles.vtt") -> text("text/vtt", subtitlesVtt(c.id()))
            // short clips
            c.at("GET v1/shortclip/{}") -> json(clipInfo(c.id()))
            c.at("GET v1/shortclip/{}/counts") -> json(obj("likeCount" to clip(c.id()).long("likeCount"), "viewCount" to clip(c.id()).long("viewCount")))
            c.at("POST v1/shortclip/{}/like") -> json(obj("likeCount" to like(clip(c.id()), c.body())))
            c.at("GET v1/shortclip/{}/lounge") -> json(clip(c.id()).need("lounge"))
            c.at("GET v1/shortclip/{}/recommend-popup") -> json(clipRecommendPopup(c.id()))
            c.at("GET v1/shortclip/{}/rewards") -> json(rewards(c.id()))
            c.at("POST v1/shortclip/{}/rewards") -> json(reward(c.id(), c.body().str("type")))
            c.at("POST v1/shortclip/{}/watched") -> ok(clip(c.id()).addProperty("watched", true))
            c.at("POST v1/shortclip/events/view") -> ok(count(clip(c.body().long("shortClipId")), "viewEvents"))
            c.at("POST v1/shortclip/events/duration-time") -> ok(count(clip(c.body().long("shortClipId")), "durationEvents"))
            // pager, sandbox and configuration
            c.at("GET v1/video-pager/{}") -> json(pager(c.id(), c.q("linkInfo")))
            c.at("GET v5/configurations/init-config") -> json(root.getAsJsonObject("configuration"))
            c.at("GET v1/configurations/external-link-track") -> json(obj("slCtx" to "standin", "dateString" to java.time.LocalDate.now().toString()))
            c.at("GET v1/users") -> json(root.getAsJsonObject("user"))
            c.at("GET v1/broadcasts/{}/products/{}/shopping") -> json(productSheet(c.id(), c.ids[1]))
            c.at("POST v1/broadcasts/{}/products/{}/logEye") -> ok(count(broadcast(c.id()), "productViews"))
            c.at("POST v1/broadcasts/{}/products/{}/{}") && c.ids[2] in ORDER_KINDS -> json(order(c.id(), c.ids[1], c.ids[2], c.body))
            // statistics collectors and the notification setting
            c.at("GET lcs/m") -> ok(root.list("lcsLogs").add(obj(*c.query.map { it.key to it.value }.toTypedArray())))
            c.at("POST ace") -> ok(root.list("aceBatches").add(JsonParser.parseString(c.body)))
            c.at("POST log/recommend") -> ok(root.list("recommendLogs").add(c.body()))
            c.at("PATCH api/noti/config/services/live") -> ok(root.list("notificationSettings").add(JsonParser.parseString(c.body.ifEmpty { "{}" })))
            // media, images, thumbnails and the pages the answers link to
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith("-images.m3u8") -> text("application/vnd.apple.mpegurl", imagePlaylist(c.segments[1].removeSuffix("-images.m3u8")))
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith("-live.m3u8") -> text("application/vnd.apple.mpegurl", livePlaylist(c.segments[1].removeSuffix("-live.m3u8")))
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith("-init.mp4") -> mp4(liveStream.init())
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith(".m4s") ->
                mp4(liveStream.segment(c.segments[1].substringBeforeLast('-'), c.segments[1].substringAfterLast('-').removeSuffix(".m4s").toLong()))
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith(".m3u8") -> text("application/vnd.apple.mpegurl", masterPlaylist(c.segments[1].removeSuffix(".m3u8")))
            c.segments.size == 2 && c.segments[0] == "media" && c.segments[1].endsWith(".vtt") -> text("text/vtt", subtitlesVttOfVid(c.segments[1].removeSuffix(".vtt")))
            c.segments.size == 2 && c.segments[0] == "media" -> media(c.segments[1].removeSuffix(".wav"), c.headers["range"])
            c.segments.size == 2 && c.segments[0] == "images" -> png(c.segments[1].removeSuffix(".png"))
            c.segments[0] == "dthumb" -> thumbnail(c.q("src"))
            c.segments[0] in PAGE_ROOTS || c.segments.last() == "livebridge" -> text("text/html", "<html><head><title>${c.segments.joinToString("/")}</title></head><body></body></html>")
            c.at("GET _standin/requests") -> json(requestLog(c.q("since")?.toIntOrNull() ?: 0))
            c.at("GET _standin/fail-media") -> ok(state.failingMedia.put(c.q("vid").orEmpty(), c.q("times")?.toIntOrNull() ?: 1))
            else -> throw ApiError(Response.Status.NOT_FOUND, errorBody("No such call: ${c.method} /${c.segments.joinToString("/")}"))
        }
    }

    private fun requestLog(since: Int): JsonObject {
        val all = synchronized(requests) { requests.toList() }
        return obj("total" to all.size, "requests" to all.drop(since))
    }

    private fun media(vid: String, range: String?): Response {
        val bytes = state.media(vid)
        val (start, end) = range?.removePrefix("bytes=")?.split('-')?.let {
            (it[0].toLongOrNull() ?: 0) to (it.getOrNull(1)?.toLongOrNull() ?: (bytes.size - 1L))
        } ?: (0L to bytes.size - 1L)
        val length = end - start + 1
        val stream = ByteArrayInputStream(bytes, start.toInt(), length.toInt())
        val partial = range != null
        return newFixedLengthResponse(if (partial) Response.Status.PARTIAL_CONTENT else Response.Status.OK, "audio/wav", stream, length).apply {
            addHeader("Accept-Ranges", "bytes")
            if (partial) addHeader("Content-Range", "bytes $start-$end/${bytes.size}")
        }
    }

    private fun mp4(bytes: ByteArray): Response = newFixedLengthResponse(Response.Status.OK, "audio/mp4", ByteArrayInputStream(bytes), bytes.size.toLong())

    private fun png(name: String): Response = state.image(name).let {
        newFixedLengthResponse(Response.Status.OK, "image/png", ByteArrayInputStream(it), it.size.toLong())
    }

    /** The thumbnail proxy: an image of this server given as `src="..."`, whatever the size asked for. */
    private fun thumbnail(src: String?): Response {
        val url = src?.trim('"').orEmpty()
        val path = url.removePrefix(baseUrl).takeIf { it != url }?.substringBefore('?')?.trim('/')?.split('/')
        if (path == null || path.size != 2 || path[0] != "images") {
            throw ApiError(Response.Status.NOT_FOUND, errorBody("Not an image of this server: $url"))
        }
        return png(path[1].removeSuffix(".png"))
    }

    private fun json(element: JsonElement, status: Response.Status = Response.Status.OK): Response =
        newFixedLengthResponse(status, "application/json; charset=utf-8", element.toString().replace("{server}", baseUrl))

    private fun text(mime: String, text: String): Response = newFixedLengthResponse(Response.Status.OK, mime, text.replace("{server}", baseUrl))

    @Suppress("UNUSED_PARAMETER")
    private fun ok(done: Any?): Response = newFixedLengthResponse(Response.Status.OK, "application/json", "{}")

    /** One request: its method, path segments, query parameters, body and headers (names in lower case). */
    private class Call(
        val method: String,
        val segments: List<String>,
        val query: Map<String, List<String>>,
        val body: String,
        val headers: Map<String, String>,
    ) {
        var ids: List<String> = emptyList()

        /** Whether this is the call "METHOD a/{}/b": the parts in braces are kept in [ids]. */
        fun at(route: String): Boolean {
            val (method, path) = route.split(' ')
            val parts = path.split('/')
            if (method != this.method || parts.size != segments.size) return false
            val found = mutableListOf<String>()
            for (i in parts.indices) {
                if (parts[i] == "{}") found += segments[i] else if (parts[i] != segments[i]) return false
            }
            ids = found
            return true
        }

        fun id(): Long = ids[0].toLongOrNull() ?: throw ApiError(Response.Status.BAD_REQUEST, errorBody("Not an id: ${ids[0]}"))

        fun q(name: String): String? = query[name]?.firstOrNull()

        fun all(name: String): List<String> = query[name].orEmpty().flatMap { it.split(',') }

        fun body(): JsonObject = JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject
    }

    companion object {
        const val DEFAULT_PORT = 8321
        private val ORDER_KINDS = setOf("purchase", "cart", "gift")
        private val PAGE_ROOTS = setOf("pages", "lives", "replays", "shortclips", "session-io")

        fun defaultDataFile(): File = File(System.getProperty("viewer.server.data", "stubs/viewerserver/viewer-data.json"))

        fun port(): Int = System.getProperty("viewer.server.port")?.toIntOrNull()
            ?: System.getenv("VIEWER_SERVER_PORT")?.toIntOrNull() ?: DEFAULT_PORT
    }
}

/** Starts the stand-in alone, on the port of the setting, until the process is stopped. */
fun main() {
    val server = ViewerServer(ViewerServer.port())
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("viewer server stand-in: ${server.baseUrl}/ (data: ${ViewerServer.defaultDataFile()})")
    Thread.currentThread().join()
}
