/*
 * State of the server stand-in (ViewerServer): the broadcasts, short clips, channels, user and
 * agreements of viewer-data.json, and what the viewer did to them (likes, comments, reports,
 * subscriptions, coupons, events, statistics). Each answer is built from it when asked.
 */
package viewerserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import javax.imageio.ImageIO
import kotlin.math.sin

class ViewerState(val root: JsonObject) {

    private val startedAt = System.currentTimeMillis()
    private val mediaCache = mutableMapOf<String, ByteArray>()

    fun broadcast(id: Long): JsonObject = find("broadcasts", id) { it.need("info").long("id") }
    fun clip(id: Long): JsonObject = find("shortclips", id) { it.need("info").long("clipId") }
    fun channel(id: Long): JsonObject = find("channels", id) { it.long("id") }

    private fun find(kind: String, id: Long, idOf: (JsonObject) -> Long): JsonObject =
        root.getAsJsonArray(kind).map { it.asJsonObject }.firstOrNull { idOf(it) == id }
            ?: throw ApiError(Status.NOT_FOUND, errorBody("No ${kind.removeSuffix("s")} $id"))

    private fun channelOf(broadcast: JsonObject): JsonObject = channel(broadcast.need("info").long("broadcasterId"))

    //region Broadcasts: status, info and stream

    /**
     * A live given `onAirAfterSeconds` stands by until that many seconds after the start, then is on
     * air; one given `endAfterSeconds` ends that many seconds after the start.
     */
    fun status(broadcast: JsonObject): String {
        val after = broadcast.get("onAirAfterSeconds")?.asLong
        val end = broadcast.get("endAfterSeconds")?.asLong
        return when {
            end != null && System.currentTimeMillis() - startedAt >= end * 1000 -> "END"
            after == null -> broadcast.need("info").str("status")!!
            System.currentTimeMillis() - startedAt >= after * 1000 -> "ONAIR"
            else -> "STANDBY"
        }
    }

    /** Sets a broadcast's status from now on (a live going on air or ending). */
    fun setStatus(id: Long, status: String) {
        val broadcast = broadcast(id)
        broadcast.remove("onAirAfterSeconds")
        broadcast.remove("endAfterSeconds")
        broadcast.need("info").addProperty("status", status)
    }

    fun broadcastInfo(id: Long): JsonObject {
        val broadcast = broadcast(id)
        val info = broadcast.need("info").deepCopy()
        val status = status(broadcast)
        info.addProperty("status", status)
        broadcast.get("onAirAfterSeconds")?.asLong?.let { after ->
            val date = dateOf(startedAt + after * 1000)
            info.addProperty(if (status == "ONAIR") "startDate" else "expectedStartDate", date)
        }
        return info
    }

    /** The stream of a live on air, the time machine of a replay still being prepared; none otherwise. */
    fun playback(id: Long): String? {
        val broadcast = broadcast(id)
        val info = broadcast.need("info")
        return when (status(broadcast)) {
            "ONAIR", "TEMPORARY" -> "{server}/media/${info.str("vid")}.m3u8"
            else -> info.str("playback")
        }
    }

    /** The stream of a video id: a replay's (its master playlist), a standby video's or a short clip's. */
    fun videoUrl(vid: String?): String {
        if (vid == null || durationOf(vid) == null) throw ApiError(Status.NOT_FOUND, errorBody("No video $vid"))
        return if (broadcastOfVid(vid) != null) "{server}/media/$vid.m3u8" else "{server}/media/$vid.wav"
    }

    private fun broadcastOfVid(vid: String): JsonObject? =
        root.getAsJsonArray("broadcasts").map { it.asJsonObject }.firstOrNull { it.need("info").str("vid") == vid }

    /**
     * The HLS master playlist of a broadcast's video: three variants (360p, 720p, 1080p), for a live
     * on air each its live media playlist ([LiveStream]), else each the video's WAV tone; when the
     * broadcast has subtitles, a subtitles rendition of them, and for a video of known length (a
     * replay) an image stream of its seek thumbnails.
     */
    fun masterPlaylist(vid: String): String {
        val broadcast = broadcastOfVid(vid) ?: throw ApiError(Status.NOT_FOUND, errorBody("No video $vid"))
        val subtitles = broadcast.list("subtitles").size() > 0
        val group = if (subtitles) ",SUBTITLES=\"subs\"" else ""
        val live = status(broadcast) == "ONAIR"
        return "#EXTM3U\n" +
            (if (subtitles) "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Korean\",LANGUAGE=\"ko\",URI=\"$vid.vtt\"\n" else "") +
            (if (broadcast.has("durationSeconds")) "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=10000,RESOLUTION=160x160,CODECS=\"png\",URI=\"$vid-images.m3u8\"\n" else "") +
            listOf(Triple(640, 360, 800_000), Triple(1280, 720, 2_500_000), Triple(1920, 1080, 5_000_000)).joinToString("") { (width, height, bandwidth) ->
                "#EXT-X-STREAM-INF:BANDWIDTH=$bandwidth,RESOLUTION=${width}x$height$group\n$vid${if (live) "-live.m3u8" else ".wav"}?q=$height\n"
            }
    }

    /** The image playlist of a broadcast's video [vid]: one placeholder image each 10 s (its colour told by its name). */
    fun imagePlaylist(vid: String): String {
        val seconds = broadcastOfVid(vid)?.get("durationSeconds")?.asLong ?: throw ApiError(Status.NOT_FOUND, errorBody("No images of $vid"))
        return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-IMAGES-ONLY\n" +
            (0 until seconds step 10).joinToString("") { start ->
                "#EXTINF:${minOf(10, seconds - start)}.0,\n#EXT-X-TILES:RESOLUTION=160x160,LAYOUT=1x1,DURATION=${minOf(10, seconds - start)}.0\n../images/$vid-$start.png\n"
            } + "#EXT-X-ENDLIST\n"
    }

    /** The subtitles of the broadcast of video [vid], as WebVTT. */
    fun subtitlesVttOfVid(vid: String): String =
        subtitlesVtt(broadcastOfVid(vid)?.need("info")?.long("id") ?: throw ApiError(Status.NOT_FOUND, errorBody("No video $vid")))

    private fun durationOf(vid: String): Long? {
        root.getAsJsonArray("broadcasts").map { it.asJsonObject }.forEach { broadcast ->
            val info = broadcast.need("info")
            if (vid == info.str("vid") || vid == "timemachine-${info.long("id")}") return broadcast.get("durationSeconds")?.asLong ?: LIVE_SECONDS
            if (vid == info.str("standByVid")) return STANDBY_SECONDS
        }
        return root.getAsJsonArray("shortclips").map { it.asJsonObject }
            .firstOrNull { it.need("info").str("vid") == vid }?.let { it.get("durationSeconds")?.asLong ?: STANDBY_SECONDS }
    }

    val liveStream = LiveStream(LIVE_SECONDS)

    /** The media playlist of a live on air's video [vid] (see [LiveStream]). */
    fun livePlaylist(vid: String): String {
        failIfAsked(vid)
        return liveStream.playlist(vid)
    }

    /** Video ids whose media answers 404 for that many more requests: a stream that fails, then plays on a retry. */
    val failingMedia = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** A tone of the video's length in a WAV file (16-bit mono PCM at 8 kHz), its pitch told by the video id. */
    fun media(vid: String): ByteArray {
        failIfAsked(vid)
        return tone(vid)
    }

    private fun failIfAsked(vid: String) {
        val failures = failingMedia[vid] ?: return
        if (failures > 1) failingMedia[vid] = failures - 1 else failingMedia.remove(vid)
        throw ApiError(Status.NOT_FOUND, errorBody("Video $vid failed"))
    }

    private fun tone(vid: String): ByteArray = mediaCache.getOrPut(vid) {
        val seconds = durationOf(vid) ?: throw ApiError(Status.NOT_FOUND, errorBody("No video $vid"))
        val samples = (8000 * seconds).toInt()
        val step = LiveStream.toneStep(vid)
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { buffer.putShort((sin(it * step) * 6000).toInt().toShort()) }
        buffer.array()
    }

    /** A plain placeholder image: one solid colour, told by its name. */
    fun image(name: String): ByteArray {
        val image = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.45f, 0.8f)
        graphics.fillRect(0, 0, 160, 160)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
    //endregion

    //region Live extras, comments, notices, likes and events

    fun liveExtras(id: Long, asked: Set<String>): JsonObject {
        val broadcast = broadcast(id)
        val info = broadcast.need("info")
        val channel = channelOf(broadcast)
        val coupons = broadcast.list("coupons").map { it.asJsonObject }
        val all = mapOf(
            "coupons" to { JsonArray().apply { coupons.forEach { add(obj("name" to it.str("name"), "issueStatus" to it.str("issueStatus"), "targetType" to it.str("targetType"))) } } },
            "couponConfig" to {
                obj("exposeCount" to coupons.size, "broadcasterId" to info.long("broadcasterId"), "broadcastOwnerId" to info.long("broadcastOwnerId"),
                    "nickname" to info.str("nickname"), "profileUrl" to info.str("profileUrl"), "broadcasterEndUrl" to info.str("broadcasterEndUrl"))
            },
            "eventSupplied" to { JsonPrimitive(broadcast.list("promotions").size() > 0) },
            "extraAuthority" to { JsonPrimitive("NONE") },
            "extraCount" to { obj("viewerCount" to broadcast.long("viewerCount"), "likeCount" to broadcast.long("likeCount")) },
            "hasBridge" to { JsonPrimitive(false) },
            "recentNotice" to { recentNotices(broadcast) },
            "rewardConfig" to { broadcast.get("rewardConfig") ?: JsonNull.INSTANCE },
            "shareRebatePolicy" to { broadcast.get("shareRebatePolicy") ?: obj("enabled" to false) },
            "benefits" to { broadcast.list("benefits") },
            "liveSubscribeInfo" to { obj("subscribed" to channel.bool("subscribed"), "active" to true) },
            "replyCommentCount" to { JsonPrimitive(broadcast.list("replies").size()) },
            "polling" to { JsonPrimitive(true) },
        ) + POLLING_INTERVALS.mapValues { (_, millis) -> { JsonPrimitive(millis) } }
        return JsonObject().apply { all.filterKeys { it in asked }.forEach { (key, value) -> add(key, value()) } }
    }

    /** The latest notice of each type, keyed by type; a deleted one says so. */
    private fun recentNotices(broadcast: JsonObject): JsonObject = JsonObject().apply {
        broadcast.list("notices").map { it.asJsonObject }.forEach { add(it.str("noticeType")!!, it) }
    }

    fun connectViewer(id: Long) {
        val broadcast = broadcast(id)
        broadcast.addProperty("viewerCount", broadcast.long("viewerCount") + 1)
    }

    /** The comments after comment [next] (the latest fifty when [next] is 0), and the last number given. */
    fun recentComments(id: Long, next: Long): JsonObject {
        val comments = broadcast(id).list("comments").map { it.asJsonObject }
        val chats = if (next > 0) comments.filter { it.long("commentNo") > next } else comments.takeLast(50)
        return obj("next" to (comments.maxOfOrNull { it.long("commentNo") } ?: next), "chats" to chats)
    }

    fun addComment(id: Long, message: String?, commentType: String?): JsonObject {
        if (message.isNullOrBlank()) throw ApiError(Status.BAD_REQUEST, errorBody("A comment needs a message"))
        val comments = broadcast(id).list("comments")
        val user = root.need("user")
        val comment = obj(
            "commentNo" to (comments.maxOfOrNull { it.asJsonObject.long("commentNo") } ?: 0) + 1,
            "message" to message, "nickname" to user.str("validNickName"), "idNo" to user.str("userId"),
            "commentType" to (commentType ?: "NORMAL"), "createdAtMilli" to System.currentTimeMillis(),
        )
        comments.add(comment)
        return comment
    }

    fun reportComment(id: Long, report: JsonObject) {
        val commentNo = report.long("commentNo")
        if (broadcast(id).list("comments").none { it.asJsonObject.long("commentNo") == commentNo }) {
            throw ApiError(Status.NOT_FOUND, errorBody("No comment $commentNo"))
        }
        broadcast(id).list("commentReports").add(report)
    }

    fun addNotice(notice: JsonObject) {
        val notices = broadcast(notice.long("liveId")).list("notices")
        notices.add(obj(
            "id" to (notices.maxOfOrNull { it.asJsonObject.long("id") } ?: 0) + 1, "message" to notice.str("contents"),
            "noticeType" to notice.str("type"), "deleted" to false, "createdAtMilli" to System.currentTimeMillis(),
        ))
    }

    fun deleteNotice(broadcastId: Long, noticeId: Long) {
        val notice = broadcast(broadcastId).list("notices").map { it.asJsonObject }.firstOrNull { it.long("id") == noticeId }
            ?: throw ApiError(Status.NOT_FOUND, errorBody("No notice $noticeId"))
        notice.addProperty("deleted", true)
    }

    /** Adds the likes of a request ({"count": n, "key": ...}) to the count, and gives the new count. */
    fun like(item: JsonObject, request: JsonObject): Long {
        val count = request.long("count")
        if (count <= 0) throw ApiError(Status.BAD_REQUEST, errorBody("A like needs a count"))
        item.addProperty("likeCount", item.long("likeCount") + count)
        return item.long("likeCount")
    }

    fun count(item: JsonObject, event: String) {
        item.addProperty(event, item.long(event) + 1)
    }
    //endregion

    //region Recommendations, contents, groups, promotions, agreements and notifications

    fun recommendPopup(id: Long): JsonObject {
        val broadcast = broadcast(id)
        val recommends = broadcast.list("recommends").map { recommendItem(null, it.asLong) }
        return obj("linkUrl" to "{server}/pages/recommends/$id", "description" to "More from ${broadcast.need("info").str("nickname")}", "recommends" to recommends)
    }

    /** The recommend popup of short clip [id]: the clip it recommends. */
    fun clipRecommendPopup(id: Long): JsonObject {
        val clip = clip(id)
        return obj("linkUrl" to "{server}/pages/recommends/clip-$id", "description" to "More from ${clip.need("info").str("channelName")}",
            "recommends" to listOf(recommendItem("shortclips", clip.long("recommend"))))
    }

    /** A recommended broadcast or clip, as the recommend popup shows it; a broadcast id unless [kind] says "shortclips". */
    fun recommendItem(kind: String?, id: Long): JsonObject {
        val clip = kind == "shortclips" || (kind == null && isClip(id))
        if (clip) {
            val item = clip(id)
            return obj("viewerType" to "SHORTCLIP", "badgeText" to "CLIP", "imageUrl" to "{server}/images/clip-$id.png",
                "viewerCount" to item.long("viewCount"), "text" to item.need("info").str("title"), "linkUrl" to linkOf("shortclips", id),
                "shortclipId" to id, "videoId" to item.need("info").str("vid"), "title" to item.need("info").str("title"),
                "status" to item.need("info").str("clipStatus"), "recommendReason" to "From ${item.need("info").str("channelName")}")
        }
        val broadcast = broadcast(id)
        val status = status(broadcast)
        return obj("viewerType" to if (status == "END") "REPLAY" else "LIVE", "badgeStatus" to status, "badgeText" to status,
            "imageUrl" to "{server}/images/broadcast-$id.png", "viewerCount" to broadcast.long("viewerCount"),
            "text" to broadcast.need("info").str("title"), "linkUrl" to linkOf(if (status == "END") "replays" else "lives", id),
            "broadcastId" to id, "videoId" to broadcast.need("info").str("vid"))
    }

    private fun linkOf(kind: String, id: Long) = "{server}/$kind/$id"

    private fun isClip(id: Long) = root.getAsJsonArray("shortclips").any { it.asJsonObject.need("info").long("clipId") == id }

    /** The contents layer of broadcast [id]: the broadcasts and clips it recommends, its products, the clips made from it, the exhibitions. */
    fun broadcastContents(id: Long): JsonObject {
        val broadcast = broadcast(id)
        val recommends = broadcast.list("recommends").map { it.asLong }
        val clips = root.getAsJsonArray("shortclips").map { it.asJsonObject }.filter { it.long("relatedBroadcastId") == id }.map { it.need("info").long("clipId") }
        return contents(recommends.filterNot(::isClip), broadcast.need("info").list("shoppingProducts"), id, (recommends.filter(::isClip) + clips).distinct())
    }

    /** The contents layer of short clip [id]: its broadcast, its products, the clip it recommends, the exhibitions. */
    fun clipContents(id: Long): JsonObject {
        val clip = clip(id)
        val related = clip.get("relatedBroadcastId")?.asLong
        return contents(listOfNotNull(related), clip.list("products"), related, listOf(clip.long("recommend")))
    }

    private fun contents(broadcastIds: List<Long>, products: JsonArray, productsOf: Long?, clipIds: List<Long>): JsonObject {
        val titles = root.need("contentsTitles")
        fun component(type: String, items: List<JsonObject>) = obj("type" to type, "title" to titles.str(type), "items" to items)
        fun item(id: Long, kind: String?) = recommendItem(kind, id).let {
            obj("id" to id, "title" to it.str("text"), "imageUrl" to it.str("imageUrl"), "linkUrl" to it.str("linkUrl"),
                "viewerCount" to it.long("viewerCount"), "badgeStatus" to it.str("badgeStatus"))
        }
        return obj("components" to listOf(
            component("RECOMMEND_BROADCAST", broadcastIds.map { item(it, "broadcasts") }),
            component("RECOMMEND_PRODUCT", products.map { it.asJsonObject }.map {
                obj("title" to it.str("name"), "imageUrl" to it.str("image"), "linkUrl" to it.str("productBridgeUrl"), "productId" to it.str("key"), "contentsId" to productsOf?.toString())
            }),
            component("RECOMMEND_SHORTCLIP", clipIds.map { item(it, "shortclips") }),
            component("EXHIBITION", root.list("exhibitions").map { it.asJsonObject }),
        ))
    }

    private fun group(groupId: Long): List<JsonObject> =
        root.getAsJsonArray("broadcasts").map { it.asJsonObject }.filter { it.need("info").get("broadcastGroupId")?.asLong == groupId }
            .ifEmpty { throw ApiError(Status.NOT_FOUND, errorBody("No broadcast group $groupId")) }

    /** The group's counts, and the live it goes on with (its latest on air). */
    fun groupCounts(groupId: Long): JsonObject = group(groupId).let { members ->
        obj("viewerCount" to members.sumOf { it.long("viewerCount") }, "likeCount" to members.sumOf { it.long("likeCount") },
            "nextBroadcastId" to latestOnAir(members))
    }

    private fun latestOnAir(members: List<JsonObject>) = members.filter { status(it) == "ONAIR" }.maxOfOrNull { it.need("info").long("id") }

    /**
     * The group, the broadcast of the group after [broadcastId] (the first after the last), and the
     * live the group goes on with: [broadcastId] until it has ended, then the group's latest on air.
     */
    fun groupInfo(groupId: Long, broadcastId: Long?): JsonObject {
        val members = group(groupId)
        val index = members.indexOfFirst { it.need("info").long("id") == broadcastId }
        val next = members[(index + 1) % members.size].need("info")
        val goesOn = if (members.getOrNull(index)?.let(::status) == "END") latestOnAir(members) else broadcastId
        return obj("title" to next.str("title"), "url" to linkOf("lives", next.long("id")),
            "groupLiveEnabled" to (members.count { status(it) == "ONAIR" } > 1), "nextBroadcastId" to goesOn)
    }

    fun setNotifications(nightPushAccepted: Boolean): JsonObject {
        root.add("notifications", obj("on" to true, "nightPushAccepted" to nightPushAccepted))
        return JsonObject()
    }

    fun acceptAgreements(types: List<String>) {
        val agreements = root.getAsJsonArray("agreements").map { it.asJsonObject }
        types.forEach { type ->
            val agreement = agreements.firstOrNull { it.str("type") == type }
                ?: throw ApiError(Status.BAD_REQUEST, errorBody("No agreement $type"))
            agreement.addProperty("accepted", true)
        }
    }
    //endregion

    //region Channels and coupons

    fun subscribe(channelId: Long, on: Boolean, query: Map<String, List<String>>) {
        val channel = channel(channelId)
        channel.addProperty("subscribed", on)
        if (on) channel.add("alarm", obj(*query.map { it.key to it.value.firstOrNull() }.toTypedArray()))
    }

    /** The coupons a channel gives its subscribers: once each, and only to a subscriber. */
    fun issueSubscribeCoupons(channelId: Long) {
        val channel = channel(channelId)
        if (!channel.bool("subscribed")) throw ApiError(Status.BAD_REQUEST, errorBody("Subscribe to the channel first", COUPON_SUBSCRIBERS_ONLY))
        if (channel.bool("subscribeCouponsIssued")) throw ApiError(Status.BAD_REQUEST, errorBody("Already issued", COUPON_ALREADY_ISSUED))
        channel.addProperty("subscribeCouponsIssued", true)
    }

    /**
     * Issues the named coupons of the channel's broadcasts: each that can be issued is. When none
     * can, the first one's error: already issued, for subscribers only, or none left (or a lounge
     * member's coupon to a viewer not in the lounge).
     */
    fun issueCoupons(channelId: Long, names: List<String>) {
        val channel = channel(channelId)
        val coupons = root.getAsJsonArray("broadcasts").map { it.asJsonObject }
            .filter { it.need("info").long("broadcasterId") == channelId }
            .flatMap { broadcast -> broadcast.list("coupons").map { broadcast to it.asJsonObject } }
        val errors = names.mapNotNull { name ->
            val (broadcast, coupon) = coupons.firstOrNull { it.second.str("name") == name }
                ?: return@mapNotNull errorBody("No coupon $name")
            when {
                coupon.str("issueStatus") == "ISSUED" -> errorBody("Already issued", COUPON_ALREADY_ISSUED)
                coupon.bool("subscribersOnly") && !channel.bool("subscribed") -> errorBody("For the channel's subscribers", COUPON_SUBSCRIBERS_ONLY)
                coupon.long("stock") <= 0 -> errorBody("No coupons left", COUPON_NOT_ISSUABLE)
                coupon.str("targetType") == "LOUNGE_MEMBER" && broadcast.get("lounge")?.asJsonObject?.bool("isJoinable") != false ->
                    errorBody("For the lounge's members", COUPON_NOT_ISSUABLE)
                else -> {
                    coupon.addProperty("issueStatus", "ISSUED")
                    coupon.addProperty("stock", coupon.long("stock") - 1)
                    null
                }
            }
        }
        if (errors.size == names.size) throw ApiError(Status.BAD_REQUEST, errors.firstOrNull() ?: errorBody("No coupon named"))
    }
    //endregion

    //region Replays

    fun replayComments(id: Long, before: Boolean, lastCommentNo: Long, size: Int): JsonObject {
        val comments = broadcast(id).list("comments").map { it.asJsonObject }
        val page = if (before) comments.filter { lastCommentNo == 0L || it.long("commentNo") < lastCommentNo }.takeLast(size)
        else comments.filter { it.long("commentNo") > lastCommentNo }.take(size)
        val last = page.lastOrNull()
        return obj("hasNext" to (comments.lastOrNull() != last && !before), "lastCommentNo" to (last?.long("commentNo") ?: lastCommentNo),
            "lastCreatedAtMilli" to (last?.long("createdAtMilli") ?: 0L), "comments" to page)
    }

    fun replayExtras(id: Long): JsonObject {
        val broadcast = broadcast(id)
        val highlights = broadcast.list("highlights")
        return obj(
            "broadcastId" to id, "eventSupplied" to (broadcast.list("promotions").size() > 0),
            "likeTotalCount" to broadcast.long("likeCount"), "viewerTotalCount" to broadcast.long("viewerCount") + broadcast.long("viewEvents"),
            "liveSubscribeInfo" to obj("subscribed" to channelOf(broadcast).bool("subscribed"), "active" to true),
            "productIndices" to highlights.filter { it.asJsonObject.has("productKey") }, "replayIndices" to highlights,
            "replayNotices" to replayNotices(id), "replayProducts" to replayProducts(id),
            "untilEndLikeCount" to broadcast.long("likeCount"), "untilEndViewerCount" to broadcast.long("viewerCount"),
            "maintenanceNotice" to broadcast.get("maintenanceNotice"),
        )
    }

    fun replayNotices(id: Long): JsonObject {
        val notices = broadcast(id).list("notices").map { it.asJsonObject }.filterNot { it.bool("deleted") }
        return obj("next" to 0, "list" to notices.map { obj("noticeType" to it.str("noticeType"), "createdAtMilli" to it.long("createdAtMilli"), "message" to it.str("message")) })
    }

    fun replayProducts(id: Long): JsonObject {
        val info = broadcast(id).need("info")
        val list = listOf(obj("createdAtMilli" to 0L, "products" to info.list("shoppingProducts"), "externalProducts" to info.list("externalProducts")))
        return obj("next" to 0, "list" to list)
    }

    fun subtitlesInfo(id: Long): JsonObject {
        val saved = broadcast(id).list("subtitles").size() > 0
        return obj("status" to if (saved) "AVAILABLE" else "NOT_AVAILABLE", "subtitlesSaved" to saved)
    }

    fun subtitlesVtt(id: Long): String {
        val cues = broadcast(id).list("subtitles").map { it.asJsonObject }
        if (cues.isEmpty()) throw ApiError(Status.NOT_FOUND, errorBody("No subtitles for $id"))
        fun time(seconds: Long) = "%02d:%02d:%02d.000".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
        return "WEBVTT\n\n" + cues.joinToString("\n\n") { "${time(it.long("start"))} --> ${time(it.long("end"))}\n${it.str("text")}" } + "\n"
    }
    //endregion

    //region Short clips

    /**
     * A clip as the viewer reads it: its info, its products, its notices (the deleted left out),
     * how far the viewer is with its rewards, whether its channel has a lounge and the channel's
     * live (related broadcast). A product named in the clip's `representAfterAnswers` is put
     * forward (`represent`) once the clip has answered that many times.
     */
    fun clipInfo(id: Long): JsonObject {
        val clip = clip(id)
        val info = clip.need("info").deepCopy()
        count(clip, "answers")
        val products = clip.list("products").deepCopy()
        clip.get("representAfterAnswers")?.asJsonObject?.entrySet()?.forEach { (key, after) ->
            products.map { it.asJsonObject }.filter { it.str("key") == key }.forEach { it.addProperty("represent", clip.long("answers") > after.asLong) }
        }
        info.add("products", products)
        info.add("notices", JsonArray().apply { clip.list("notices").filterNot { it.asJsonObject.bool("deleted") }.forEach { add(it) } })
        info.add("rewards", JsonArray().apply { clip.get("rewards")?.asJsonObject?.list("rewardResults")?.forEach { add(rewardState(it.asJsonObject)) } })
        info.addProperty("lounge", clip.has("lounge"))
        clip.get("relatedBroadcastId")?.let { info.add("relatedBroadcastId", it) }
        return info
    }

    /** The clip's rewards: each one's link only once it is given, the clip's link once all are. */
    fun rewards(id: Long): JsonObject {
        val results = clip(id).need("rewards").list("rewardResults").map { it.asJsonObject }
        val all = results.isNotEmpty() && results.all { it.bool("rewarded") }
        return obj("rewardUrl" to clip(id).need("rewards").str("rewardUrl")?.takeIf { all }, "rewardResults" to results.map(::rewardState))
    }

    private fun rewardState(reward: JsonObject): JsonObject =
        reward.deepCopy().apply { if (!reward.bool("rewarded")) remove("rewardUrl") }

    /** Marks the clip's reward of [type] done and rewarded, and gives it. */
    fun reward(id: Long, type: String?): JsonObject {
        val reward = clip(id).need("rewards").list("rewardResults").map { it.asJsonObject }.firstOrNull { it.str("type") == type }
            ?: throw ApiError(Status.BAD_REQUEST, errorBody("No reward $type"))
        if (reward.bool("rewarded")) throw ApiError(Status.BAD_REQUEST, errorBody("Already rewarded"))
        listOf("completed", "rewarded", "finished").forEach { reward.addProperty(it, true) }
        return reward
    }
    //endregion

    //region Pager and products

    /**
     * The broadcasts and clips to swipe through around [id]: a window of the data's pager list with
     * the index of [id] in it, or, with a link of an earlier answer, the window before or after it.
     */
    fun pager(id: Long, linkInfo: String?): JsonObject {
        val links = root.getAsJsonArray("pager").map { it.asString }
        val (start, end, current) = when {
            linkInfo?.startsWith("after-") == true -> linkInfo.removePrefix("after-").toInt().let { Triple(it - 1, it - 1 + PAGE, 0) }
            linkInfo?.startsWith("before-") == true -> linkInfo.removePrefix("before-").toInt().let { maxOf(0, it + 1 - PAGE).let { s -> Triple(s, it + 1, it - s) } }
            else -> {
                val index = links.indexOfFirst { it.substringAfter('/').toLong() == id }
                if (index < 0) throw ApiError(Status.NOT_FOUND, errorBody("$id is in no pager"))
                maxOf(0, index - PAGE / 2).let { Triple(it, it + PAGE, index - it) }
            }
        }
        val window = links.subList(start.coerceIn(0, links.size), end.coerceIn(0, links.size))
        val contents = window.map { obj("id" to it.substringAfter('/').toLong(), "linkUrl" to "{server}/$it", "available" to true) }
        return obj(
            "currentIndex" to current, "contents" to contents,
            "previousLink" to if (start > 0) obj("url" to "before-$start") else null,
            "nextLink" to if (end < links.size) obj("url" to "after-$end") else null,
        )
    }

    fun product(broadcastId: Long, key: String): JsonObject =
        broadcast(broadcastId).need("info").list("shoppingProducts").map { it.asJsonObject }.firstOrNull { it.str("key") == key }
            ?: throw ApiError(Status.NOT_FOUND, errorBody("No product $key"))

    /** A product's option sheet (`shopping`): its sale, its seller (the broadcast's channel) and its options and stock. */
    fun productSheet(broadcastId: Long, key: String): JsonObject {
        val product = product(broadcastId, key)
        val detail = product.get("productDetail")?.asJsonObject?.deepCopy() ?: obj("optionSupportYn" to true)
        detail.addProperty("status", product.str("broadcastProductStatus"))
        val seller = broadcast(broadcastId).need("info").long("broadcasterId")
        return obj(
            "id" to product.long("channelProductNo"), "productKey" to key, "productName" to product.str("name"), "price" to product.long("specialPrice"),
            "merchantNo" to "merchant-$seller", "naverPaySellerNo" to seller, "channelNo" to seller, "channelType" to "STOREFARM",
            "naSiteId" to "calredex", "deliveryMethodType" to "DELIVERY", "productDetail" to detail,
        )
    }

    /**
     * An order of a product (cart, purchase or gift) and the page it goes on to. Refused when the
     * product can't be sold now, an item's quantity is outside what one order may hold, or an
     * option is not in stock; a purchase or gift takes its items out of stock.
     */
    fun order(broadcastId: Long, key: String, kind: String, body: String): JsonObject {
        val product = product(broadcastId, key)
        if (product.str("broadcastProductStatus") != "ONSALE") throw ApiError(Status.BAD_REQUEST, errorBody("${product.str("name")} is not on sale"))
        val request = JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject
        val items = ((request.getAsJsonObject("cartRequestProduct") ?: request).getAsJsonArray("items") ?: JsonArray()).map { it.asJsonObject }
        if (items.isEmpty()) throw ApiError(Status.BAD_REQUEST, errorBody("Nothing to order"))
        val detail = product.get("productDetail")?.asJsonObject
        val limits = detail?.get("quantityInfo")?.asJsonObject
        val taken = items.flatMap { item ->
            val quantity = item.long("quantity")
            val min = limits?.get("minQuantity")?.asLong ?: 1
            val max = limits?.get("maxQuantity")?.asLong ?: Long.MAX_VALUE
            if (quantity < 1 || (item.str("itemType") != "SUPPLEMENTED" && quantity !in min..max)) {
                throw ApiError(Status.BAD_REQUEST, errorBody("$quantity can't be ordered (from $min to $max)"))
            }
            stockOf(detail, item).onEach { if (it.long("stockQuantity") < quantity) throw ApiError(Status.BAD_REQUEST, errorBody("${it.str("name") ?: "The option"} is sold out")) }
                .map { it to quantity }
        }
        if (kind != "cart") taken.forEach { (option, quantity) -> option.addProperty("stockQuantity", option.long("stockQuantity") - quantity) }
        val orders = root.list("orders")
        val url = if (kind == "cart") "{server}/pages/cart" else "{server}/pages/orders/${orders.size() + 1}"
        val order = obj("orderNo" to orders.size() + 1, "kind" to kind, "broadcastId" to broadcastId, "productKey" to key, "request" to request, "url" to url)
        orders.add(order)
        return order
    }

    /** The options an ordered item takes from stock: its combination, its options or its supplement (none for the product alone). */
    private fun stockOf(detail: JsonObject?, item: JsonObject): List<JsonObject> {
        val ids = when (item.str("itemType")) {
            "OPTIONAL" -> item.getAsJsonArray("elements").map { it.asJsonObject.long("optionid") }
            "PRICING_OPTIONAL", "SUPPLEMENTED" -> listOf(item.long("itemNo"))
            else -> return emptyList()
        }
        fun array(of: JsonObject?, name: String) = of?.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()
        val options = array(detail, "optionCombinations") + array(detail, "supplements") + array(detail, "options").flatMap { array(it, "values") }
        return ids.map { id -> options.firstOrNull { it.long("id") == id } ?: throw ApiError(Status.BAD_REQUEST, errorBody("No option $id")) }
    }
    //endregion

    companion object {
        private const val LIVE_SECONDS = 600L
        private const val STANDBY_SECONDS = 20L
        private const val PAGE = 5
        /** Polling intervals of a live's extras, comments and group, in milliseconds. */
        private val POLLING_INTERVALS = mapOf(
            "extraPollingInterval" to 5000, "commentPollingInterval" to 3000,
            "groupLivePollingIntervalInMillis" to 10000, "groupLiveCountPollingIntervalInMillis" to 10000,
        )
        /** Error codes of a coupon that can't be issued, as the viewer reads them. */
        const val COUPON_ALREADY_ISSUED = 4000
        const val COUPON_SUBSCRIBERS_ONLY = 4001
        const val COUPON_NOT_ISSUABLE = 4003

        private fun dateOf(millis: Long): String = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).withNano(0).toString()
    }
}

/** A failed call: its HTTP status and its body ({"errorCode", "message"}). */
class ApiError(val status: Status, val body: JsonObject) : RuntimeException(body.toString())

fun errorBody(message: String, code: Int? = null): JsonObject = obj("errorCode" to code, "message" to message)

private val gson = Gson()

/** A JSON object of [pairs]; null values are left out. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (key, value) -> if (value != null) add(key, value as? JsonElement ?: gson.toJsonTree(value)) }
}

fun JsonObject.need(name: String): JsonObject = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    ?: throw ApiError(Status.NOT_FOUND, errorBody("No $name"))

/** The array [name], made empty when missing. */
fun JsonObject.list(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.long(name: String): Long = get(name)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
fun JsonObject.id(): Long = get("id")?.asLong ?: need("info").let { it.get("id") ?: it.get("clipId") }.asLong
