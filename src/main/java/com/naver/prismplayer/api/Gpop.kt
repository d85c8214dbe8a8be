/*
 * Holds remote player options in a process-wide singleton and serves them as typed lookups with
 * defaults. load reads the stored copy from preferences, asks the GPOP endpoint for anything newer
 * than that copy's buildDate, saves a fresh server body back to preferences, and passes the chosen
 * options to onLoaded. apply and resetForTest install options from a raw string without the
 * network. Every getter reads the shared options field, so each returns its default until one of
 * these paths succeeds.
 */
package com.naver.prismplayer.api

import android.annotation.SuppressLint
import android.net.Uri
import com.naver.prismplayer.constant.ServiceId
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.test.LowLatencyAbTest
import com.naver.prismplayer.utils.DateFormatter
import com.naver.prismplayer.utils.appendQueryParam
import com.naver.prismplayer.utils.buildUpon
import com.naver.prismplayer.utils.withSchedulers
import io.reactivex.Single
import java.net.HttpURLConnection

@SuppressLint("StaticFieldLeak")
object Gpop {
    private const val TAG = "Gpop"
    /**
     * Lets loaded report true while options is still null, so load(false) skips fetching.
     */
    internal var markLoaded = false
    internal var options: GpopOptions? = null

    fun load(): Single<Boolean> = load(false)

    /**
     * Returns the parsed options paired with the raw body so the caller can store exactly what was
     * received. A 204, an empty 200 body, any other status code, an unparsable body or any thrown
     * error all give null instead of propagating.
     */
    private fun loadFromServer(buildDate: Long? = null, realGpop: Boolean = true): Pair<GpopOptions, String>? {
        return try {
            val uri = GpopUri.uriOf(realGpop).buildUpon { appendQueryParam("buildDate" to buildDate) }
            val response: HttpResponse = try {
                // A failed request is logged and returns null at once, before the status code is
                // read.
                uri.httpGet(tag = "GPOP").execute()
            } catch (e: Throwable) {
                Logger.error(TAG, "GPOP error", e)
                null
            } ?: return null

            when (response.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val body = response.body
                    if (body.isEmpty()) {
                        Logger.info(TAG, "Empty body!: buildDate=${buildDate?.let { DateFormatter.format(it) }}")
                        null
                    } else {
                        gpopOptionsOf(body)?.let { options ->
                            options.fromServer = true
                            options to body
                        }
                    }
                }
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    Logger.info(TAG, "No Content: buildDate=${buildDate?.let { DateFormatter.format(it) }}")
                    null
                }
                else -> {
                    Logger.warn(TAG, "HTTP error: code=${response.responseCode}")
                    null
                }
            }
        } catch (e: Throwable) {
            Logger.warn(TAG, "Unknown error: $e")
            null
        }
    }

    /**
     * Emits true when either source produced options. When neither did, NoSuchElementException is
     * raised, and onErrorReturn turns it into false.
     */
    internal fun load(force: Boolean): Single<Boolean> {
        if (!force && loaded) {
            return Single.just(true)
        }
        Logger.debug(TAG, "GPOP loading...")
        // Stored options are used when the server has nothing newer to offer.
        return Single.create<GpopOptions> { emitter ->
            if (emitter.isDisposed) return@create
            val cache = loadFromPreference()
            // Disposal is checked between steps so a cancelled subscriber stops before the next
            // blocking read or network call and gets no emission.
            if (emitter.isDisposed) return@create
            val server = loadFromServer(cache?.buildDate, realGpop = true)
            if (emitter.isDisposed) return@create
            server?.let {
                Logger.debug(TAG, "Save data from server")
                // Only a server body is saved, so a 204 or an error leaves the previously stored
                // data in place.
                Player.player.preferences().putString("gpop", it.second)
            }
            if (emitter.isDisposed) return@create

            // Server options win over cached ones. When both are null, the single fails and load
            // emits false.
            val options = server?.first ?: cache
            if (options != null) {
                emitter.onSuccess(options)
            } else {
                emitter.onError(NoSuchElementException())
            }
        }
                .withSchedulers()
                .doOnSuccess { onLoaded(it, "load") }
                .map { true }
                .onErrorReturn { false }
    }

    /**
     * load and apply both set options through this method, so any A/B test config is applied on
     * either path.
     */
    private fun onLoaded(options: GpopOptions, reason: String) {
        Logger.debug(TAG, "GPOP loaded: `$reason`")
        this.options = options
        options.abTestJson?.let {
            LowLatencyAbTest.applyRemoteConfig(it)
        }
        Logger.debug(TAG, options.toString())
    }

    val criminals: List<Criminal>
        get() {
            return options?.criminals ?: emptyList()
        }

    fun isDenyListed(e: Throwable): Boolean {
        return isDenyListed(e.javaClass.name)
    }

    /**
     * Entries whose second flag is true need an exact class-name match, and the others match on a
     * substring. For example, the pattern "Timeout" matches "java.net.SocketTimeoutException".
     * With no options or no deny list, the result is false.
     */
    fun isDenyListed(errorClassName: String): Boolean {
        return options?.errorDenyList?.any {
            if (it.second) {
                errorClassName == it.first
            } else {
                errorClassName.contains(it.first)
            }
        } ?: false
    }

    /**
     * Prefers the entry for this serviceId, then the entry with a null serviceId as a catch-all,
     * then defaultThreshold. For example, entries for 100 and null with serviceId 200 give the
     * null entry's count.
     */
    fun bufferingThreshold(serviceId: Int, defaultThreshold: Int = 5): Int {
        val logGpop = options?.v1?.log
        return (logGpop?.bufferingThreshold?.find { it.serviceId == serviceId }
                ?: logGpop?.bufferingThreshold?.find { it.serviceId == null })?.bufferingCount
                ?: defaultThreshold
    }

    // Inserts the configured pop label in front of the host when the host matches the GPOP host.
    fun addPop(uri: Uri): Uri {
        // Schemes other than http and https get no host, so the uri is returned unchanged.
        val host = when {
            uri.scheme.equals("http", ignoreCase = true) -> options?.url ?: options?.fallbackUrl
            uri.scheme.equals("https", ignoreCase = true) -> options?.ssl ?: options?.fallbackSsl
            else -> null
        }
        val popHostPair = PopHostSplitter.invoke(host)
        if (popHostPair != null) {
            val (pop, originalHost) = popHostPair
            if (uri.host == originalHost) {
                return Uri.parse(uri.toString().replace(originalHost, "$pop.$originalHost"))
            }
        }
        return uri
    }

    val dvaMetaPolicy: OptionsV1.DvaMetaPolicy?
        get() = options?.v1?.dvaMetaPolicy

    val neloQoe: Boolean
        get() = options?.v1?.log?.neloQoe ?: false

    val enableDeviceInfoLogs: Boolean
        get() = options?.v1?.log?.deviceInfoLog ?: false

    val observableUsers: List<String>
        get() {
            return options?.observableUsers ?: emptyList()
        }

    val loaded: Boolean
        get() {
            return markLoaded || options != null
        }

    val liveCallIntervalAtStarting: Int
        get() {
            // Defaults to 2 when no live options are present.
            return options?.v1?.live?.callIntervalAtStarting ?: 2
        }

    /**
     * Returns null when nothing is stored or gpopOptionsOf yields null for the stored text.
     */
    private fun loadFromPreference(): GpopOptions? {
        val data = Player.player.preferences().getString("gpop")
        return if (data.isNullOrEmpty()) {
            Logger.debug(TAG, "No stored GPOP data.")
            null
        } else {
            gpopOptionsOf(data)
        }
    }

    /**
     * Clears options and reinstalls them from data, which defaults to the stored preference. With
     * null data, options stay null.
     */
    internal fun resetForTest(data: String? = Player.player.preferences().getString("gpop")) {
        options = null
        data?.let {
            if (!apply(it, "Preference")) {
                Logger.warn(TAG, "Failed to apply gpop (preference)")
            }
        }
    }

    /**
     * Returns false for an empty string or one gpopOptionsOf cannot parse, leaving the current
     * options in place. Otherwise it installs them via onLoaded and returns true.
     */
    internal fun apply(data: String, reason: String) = let {
        Logger.debug(TAG, "GPOP=" + data.take(50))
        if (data.isEmpty()) {
            return@let false
        }
        val gpopOptions = gpopOptionsOf(data)
        if (gpopOptions != null) {
            onLoaded(gpopOptions, reason)
        } else {
            return@let false
        }
        return@let true
    }

    fun updatePlaybackParams(
            playbackParams: PlaybackParams,
            wifi: Boolean,
            serviceId: Int = Player.player.serviceId,
            serviceName: String = ""
    ) {
        // Without v1 options, playbackParams is left untouched.
        val options = options?.v1 ?: return
        // Bitrate and resolutions come from the wifi or cellular profile, but both timeouts are
        // shared.
        val playback = if (wifi) options.playback.wifi else options.playback.cellular
        playbackParams.initialBitrate = playback.initialBitrate
        playbackParams.initialResolution = playback.initialResolution
        playbackParams.maxResolution = playback.maxResolution
        playbackParams.defaultResolution = playback.defaultResolution
        playbackParams.connectionTimeoutMs = options.playback.connectionTimeoutMs.toInt()
        playbackParams.readTimeoutMs = options.playback.readTimeoutMs.toInt()
        // The first override wins if its serviceId matches and its serviceName is empty or equal
        // ignoring case. Only its non-null fields replace the base values, so an override with
        // just maxResolution keeps the profile's bitrate.
        options.playbackOverride.find {
            ServiceId.matches(it.serviceId, serviceId) &&
                    if (it.serviceName.isNullOrEmpty()) true else it.serviceName.equals(serviceName, true)
        }?.run {
            initialBitrate?.let { playbackParams.initialBitrate = it }
            initialResolution?.let { playbackParams.initialResolution = it }
            maxResolution?.let { playbackParams.maxResolution = it }
            defaultResolution?.let { playbackParams.defaultResolution = it }
        }
    }
}
