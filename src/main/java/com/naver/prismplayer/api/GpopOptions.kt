/*
 * Parses the GPOP options JSON into GpopOptions. gpopOptionsOf reads the top-level hosts and build
 * date and hands each v1 section to its parser. The constructor then derives the screen-recorder
 * list, the error deny list and the observed users from the parsed v1. GpopUri holds the fetch
 * addresses as settable values, and addPop rewrites a url through Gpop.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.utils.getJsonArray
import com.naver.prismplayer.utils.getJsonObject
import com.naver.prismplayer.utils.getLongOrNull
import com.naver.prismplayer.utils.getStringOrNull
import org.json.JSONObject

/**
 * The remote player options that GPOP serves, as [gpopOptionsOf] reads them:
 *
 * `{"buildDate": ms, "url": pop host (http), "ssl": pop host (https), "fallback_url", "fallback_ssl",
 *   "v1": {"ab_test", "log", "dva_meta_policy", "live", "playback", "playback_override", "security"}}`
 *
 * An error deny-list entry that starts with "=" names an error class exactly; any other entry
 * matches class names that contain it.
 */
class GpopOptions(
    val buildDate: Long?,
    val v1: OptionsV1?,
    val url: String?,
    val ssl: String?,
    val fallbackUrl: String?,
    val fallbackSsl: String?,
    /** The raw "ab_test" section, which LowLatencyAbTest reads itself. */
    val abTestJson: JSONObject?
) {
    /** True when the options came from the server, false when from the stored copy. */
    var fromServer: Boolean = false

    /** Screen-recording apps that the security section names. */
    val criminals: List<Criminal> = v1?.security?.screenRecorder.orEmpty().map(::Criminal)

    /** Error class names whose errors are not logged, each with whether it must match exactly. */
    val errorDenyList: List<Pair<String, Boolean>> = v1?.log?.errorLogDenyList.orEmpty().map {
        // Example: "=IOException" becomes ("IOException", true) for an exact match, and "Timeout"
        // stays ("Timeout", false) for a contains match; a lone "=" becomes an empty exact name.
        if (it.startsWith("=")) it.substring(1) to true else it to false
    }

    /**
     * Empty when v1, its log section or the list is missing.
     */
    val observableUsers: List<String> = v1?.log?.observableUser.orEmpty()

    /**
     * Leaves out the fallback hosts and the raw ab_test JSON.
     */
    override fun toString(): String =
        "GpopOptions(fromServer=$fromServer, buildDate=$buildDate, url=$url, ssl=$ssl, v1=$v1)"
}

/** An app that records the screen, by its package name. */
data class Criminal(val packageName: String)

/** Null when [data] is no JSON object. */
fun gpopOptionsOf(data: String): GpopOptions? = runCatching {
    /**
     * Any exception inside runCatching, such as malformed JSON, makes the whole result null rather
     * than partial options.
     */
    val json = JSONObject(data)
    /**
     * A missing v1 object gives v1 null, which empties criminals, errorDenyList and
     * observableUsers.
     */
    val v1 = json.getJsonObject("v1")?.let {
        // Each parser receives its section, which is null when the key is absent.
        OptionsV1(
            abTest = AbTestParser(it.getJsonObject("ab_test")),
            log = LogParser(it.getJsonObject("log")),
            dvaMetaPolicy = DvaMetaPolicyParser(it.getJsonObject("dva_meta_policy")),
            live = LiveParser(it.getJsonObject("live")),
            playback = PlaybackParser(it.getJsonObject("playback")),
            playbackOverride = PlaybackParameterOverridesParser(it.getJsonArray("playback_override")),
            security = SecurityParser(it.getJsonObject("security"))
        )
    }
    /**
     * fromServer is not set here, so it stays false until a caller marks the options as fetched.
     */
    GpopOptions(
        buildDate = json.getLongOrNull("buildDate"),
        v1 = v1,
        url = json.getStringOrNull("url"),
        ssl = json.getStringOrNull("ssl"),
        fallbackUrl = json.getStringOrNull("fallback_url"),
        fallbackSsl = json.getStringOrNull("fallback_ssl"),
        abTestJson = json.getJsonObject("/v1/ab_test")
    )
}.getOrNull()

/**
 * Where the GPOP options are fetched: the real server, or the test one. Settings, so that a host
 * or a test can point them elsewhere.
 */
object GpopUri {
    // Java sees static accessors; since these are vars, a host or test can repoint them before
    // options are fetched.
    @JvmStatic
    var real: Uri = Uri.parse("https://gpop.example/v1/options")

    @JvmStatic
    var test: Uri = Uri.parse("https://gpop-test.example/v1/options")

    // Picks real when true and test otherwise, reading the current value on each call.
    fun uriOf(real: Boolean): Uri = if (real) this.real else test
}

/** [url] with the GPOP pop label in front of its host, when its host is the pop's. */
fun addPop(url: String): String = Gpop.addPop(Uri.parse(url)).toString()
