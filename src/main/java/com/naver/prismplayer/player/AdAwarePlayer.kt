/*
 * Lets a video-ad SDK share one wrapped PlayerControls with the content. The wrapper takes over
 * the player's event listener, turns its events into VideoAdPlayer callbacks and forwards the rest
 * to its own listener. initAdsWithCallback schedules initAds, which requests ads; once an AdPlayer
 * arrives, prepare() initialises it instead of starting content. CONTENT_PAUSE_REQUESTED saves the
 * track ids and position and stops the player, loadAd prepares each ad on that same player, and
 * CONTENT_RESUME_REQUESTED rebuilds the content and seeks back. isAdPlaying, exposed as
 * isPrepared, is the shared switch: it picks the callback set and the saved position, and decides
 * whether speed, effects and track toggles apply now or on resume.
 */
package com.naver.prismplayer.player

import android.net.Uri
import android.view.Surface
import com.naver.prismplayer.Feature
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.isEnabled
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.bandwidthToBitrate
import com.naver.prismplayer.scheduler.schedule
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.kbpsToMbps
import com.naver.prismplayer.utils.plusAssign
import com.naver.prismplayer.utils.StreamUtils
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdErrorEvent
import com.naver.prismplayer.videoadvertise.AdErrorType
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdPlayer
import com.naver.prismplayer.videoadvertise.AdsLoader
import com.naver.prismplayer.videoadvertise.AdSession
import com.naver.prismplayer.videoadvertise.AdsRequest
import com.naver.prismplayer.videoadvertise.DefaultAdEvent
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.properties.Delegates
import videoad.AdContentProgress
import progress.PlaybackProgress
import videoad.VideoAdPlayer

/**
 * Caller settings are cached here because the wrapped player is prepared again for ad streams and
 * then for content. Constructing the wrapper replaces the wrapped player's eventListener.
 */
class AdAwarePlayer(
    player: PlayerControls,
    media: Media,
    adsLoader: AdsLoader?,
    adDisplayContainer: AdDisplayContainer,
    adRenderSettings: AdPlaybackListener?,
    videoTrack: VideoTrack? = null
) : PlayerControls {
    companion object {
        const val TAG = "AdPlayer"

        /**
         * Property name for which getExtra returns this wrapper itself, so code that holds only a
         * PlayerControls can reach the AdAwarePlayer.
         */
        const val AD_PLAYER_KEY = "FIND_AD_PLAYER"
    }

    private val adsLoader: AdsLoader? = adsLoader

    private val disposables = CompositeDisposable()

    /**
     * Last params from prepare, setPlaybackParams or a PLAYBACK_PARAMS action. They are used when
     * content is prepared and for the default ad bitrate, while ads always get
     * PlaybackParams.DEFAULT.
     */
    private var playbackParams: PlaybackParams = PlaybackParams.DEFAULT

    /**
     * Emits a PlaybackStateEvent only when the value actually changes, so a repeated PLAYING
     * report from the wrapped player is not sent twice.
     */
    override var state: PlayerState by Delegates.observable(PlayerState.IDLE) { _, old, new ->
        if (old != new) {
            Logger.debug(TAG, "stateChanged: oldState = $old newState = $new")
            eventListener?.invoke(PlayerEvent2.PlaybackStateEvent(new))
        }
    }

    /**
     * 재생 및 Ad Loader 의 이벤트를 전달받을 Callback입니다.
     */
    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    /**
     * Delegated to the wrapped player's property, so reads and writes go straight to it.
     */
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? by player::analyticsListener

    ///////////////////////////////////////////////
    // internal
    ///////////////////////////////////////////////
    private val player: PlayerControls = player

    /**
     * Cached so that playContent can apply the effects again after loadAd has cleared them for an
     * ad.
     */
    override var audioEffects: Set<AudioEffect>? = null
        private set

    /**
     * While an ad is on the player the new effects are only stored; playContent applies them when
     * content restarts.
     */
    override fun setAudioEffects(effects: Set<AudioEffect>?) {
        audioEffects = effects
        if (!isPrepared) {
            player.setAudioEffects(effects)
        }
    }

    private val media: Media = media

    /**
     * Content duration, captured the first time content reaches PLAYING while this is still 0.
     * resetState sets it back to 0.
     */
    var cachedDuration: Long = 0L

    /**
     * The AdPlayer handed over by the loader. It is null before ads load, after all ads complete
     * and after release. Change it only through setAdsManager so the event handler moves with it.
     */
    private var adsManager: AdPlayer? = null

    /**
     * 컨텐츠 일시정지 요청 시 재생 중이던 광고 위치(position)
     */
    private var adSavedPosition = 0L

    /**
     * 광고로 인해 컨텐츠가 멈출 때의 컨텐츠 위치(position)
     */
    private var savedContentPosition = 0L

    /**
     * Seek requested while an ad is on or while the wrapper is IDLE. restorePosition applies it
     * only if no savedContentPosition is waiting.
     */
    private var pendingSeekPosition = 0L

    /**
     * Track ids keyed by track type, captured in prepare and pauseContent and passed to
     * createMultiSelection when content is rebuilt.
     */
    private var savedStreamUrls: Map<Int, String>? = null

    /**
     * Backing value of isPrepared. It is true from loadAd until stopAd or playContent.
     */
    private var isAdPlaying: Boolean = false

    /**
     * True while the wrapped player holds the content stream. resumeContent checks it, so a second
     * resume request does not prepare content again.
     */
    private var playingContent: Boolean = false

    /**
     * The caller's play or pause request, passed again to player.setLooping in playContent. playAd
     * and a SKIPPED event also set it to true.
     */
    private var playWhenReadyRequested: Boolean = false

    /**
     * One-shot callback, run when an AdPlayer arrives or when the loader reports an error,
     * whichever comes first. It is set to null before it is invoked.
     */
    private var adsLoadedCallback: (() -> Unit)? = null

    /**
     * Applied to the player only during content. loadAd forces 1.0 for ads, and playContent
     * applies this value again.
     */
    override var playbackSpeed: Float = 1.0f
        set(value) {
            field = value
            if (!isPrepared) {
                player.playbackSpeed = value
            }
        }

    /**
     * Applied to both the player and the loader at once. Only exactly 0.0 mutes the ads: a value
     * of 0.01 passes false to setMuted.
     */
    override var volume: Float = 1.0f
        set(value) {
            field = value
            player.volume = value
            adsLoader?.setMuted(value == 0.0f)
        }

    /**
     * Callbacks that the SDK registers through ContentProgressProvider. A CopyOnWriteArraySet lets
     * handleEvent iterate them while they are added or removed.
     */
    private val contentCallbacks = CopyOnWriteArraySet<VideoAdPlayer.VideoAdPlayerCallback>()

    private val adCallbacks = CopyOnWriteArraySet<VideoAdPlayer.VideoAdPlayerCallback>()

    private var streamExtras: Map<String, Any> = emptyMap()

    /**
     * Track toggles keyed by track type. They are kept across ad breaks and applied to the player
     * again in playContent.
     */
    private var trackEnabledMap = ConcurrentHashMap<Int, Boolean>()

    /**
     * Every assignment, including those from prepare and setProperty, pushes the new quality to
     * the loader through setAdQuality.
     */
    private var currentVideoTrack: VideoTrack? by Delegates.observable(videoTrack) { _, _, value ->
        setAdQuality(value)
    }

    private var adDisplayContainer: AdDisplayContainer? = adDisplayContainer

    private var adRenderSettings: AdPlaybackListener? = adRenderSettings

    private var adEventHandler: AdEventHandler? = null

    /**
     * Picks the ad callbacks while isPrepared and the content callbacks otherwise, so each
     * wrapped-player event reaches only the side that currently owns the player.
     */
    private val activeCallbacks
        get() = if (isPrepared) adCallbacks else contentCallbacks

    /**
     * Replaces any listener already set on the wrapped player; release sets it back to null.
     */
    init {
        Logger.debug(TAG, "init: ${this}")
        player.eventListener = { handleEvent(it) }
    }

    /**
     * Registers the listeners on the AdsLoader and requests ads.
     */
    private fun initAds() {
        // Returns without registering anything when there is no container or loader. In that case
        // no AdPlayer ever arrives, adsLoadedCallback is never invoked, and prepare falls through
        // to playContent.
        val adDisplayContainer = adDisplayContainer ?: run {
            Logger.debug(TAG, "initAds : adDisplayContainer is null")
            return
        }
        val adsLoader = adsLoader ?: return
        Logger.debug(TAG, "initAds: ${adsLoader::class.java.simpleName}")
        adsLoader.setMuted(volume == 0.0f)
        setAdQuality(currentVideoTrack)
        // The handler is stored before requestAds so that setAdsManager can attach it to whatever
        // AdPlayer the loader returns.
        val adEventHandler = AdEventHandler(this)
        adsLoader.run {
            addListener(adEventHandler)
            addErrorListener(adEventHandler)
        }
        this@AdAwarePlayer.adEventHandler = adEventHandler

        // The ad time comes from initialPositionMs, defaulting to 0, and the content duration is
        // sent alongside it. The controller and provider built here are how the SDK drives the
        // player and reads content progress.
        adsLoader.requestAds(
            AdsRequest(
                mediaUrl = media.mediaAdRequest?.mediaUrl,
                manifestUrl = media.mediaAdRequest?.manifestResource,
                extras = media.mediaAdRequest?.extras,
                adRequest = media.mediaAdRequest,
                adCurrentTime = media.mediaAdRequest?.initialPositionMs ?: 0L,
                adCurrentTimeFromBeginning = media.durationInMsec,
                adDisplayContainer = adDisplayContainer,
                adPlayer = AdPlaybackController(),
                contentProgressProvider = ContentProgressProvider()
            )
        )
    }

    /**
     * Adaptors from "Player" to AdPlayer
     */
    private fun handleEvent(x: PlayerEvent2) {
        // Each event goes first to the active callback set and then, in most cases, to
        // eventListener.
        when (x) {
            is PlayerEvent2.ReadyEvent -> {
                activeCallbacks.forEach { it.onPrepare() }
                eventListener?.invoke(x)
            }
            is PlayerEvent2.ErrorEvent -> {
                // Errors raised while an ad is on the player go only to the ad callbacks, so the
                // caller's listener does not see them as playback errors.
                val notPlaying = !isPrepared
                val error = x.error
                activeCallbacks.forEach { it.onError(error) }
                if (notPlaying) {
                    eventListener?.invoke(x)
                }
            }
            is PlayerEvent2.PlaybackStateEvent -> {
                // Each listed state is copied into the wrapper's own state, whose observer
                // forwards it. Unlisted states, such as IDLE, are neither copied nor forwarded.
                when (x.state) {
                    PlayerState.PREPARING -> {
                        state = PlayerState.PREPARING
                        activeCallbacks.forEach { it.onLoading() }
                    }
                    PlayerState.PAUSED -> {
                        state = PlayerState.PAUSED
                        activeCallbacks.forEach { it.onPause() }
                    }
                    PlayerState.PLAYING -> {
                        state = PlayerState.PLAYING
                        activeCallbacks.forEach { it.onPlay() }
                        // Only content that reaches PLAYING fills cachedDuration, and only once.
                        if (!isPrepared && cachedDuration == 0L) {
                            cachedDuration = duration
                        }
                    }
                    PlayerState.BUFFERING -> {
                        state = PlayerState.BUFFERING
                        activeCallbacks.forEach { it.onBuffering() }
                    }
                    PlayerState.FINISHED -> {
                        // A finished ad only notifies the ad callbacks. When content finishes with
                        // an AdPlayer present, adsManager.finish() is called and the state stays
                        // as it is until ALL_ADS_COMPLETED sets FINISHED. Without an AdPlayer the
                        // wrapper finishes at once.
                        val notPlaying = !isPrepared
                        activeCallbacks.forEach {
                            it.onEnd()
                        }
                        if (notPlaying) {
                            adsManager?.finish() ?: run {
                                state = PlayerState.FINISHED
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            is PlayerEvent2.ProgressEvent -> {
                if (!isPrepared) {
                    // 컨텐츠 진행률을 광고 manager에 전달해줌
                    adsManager?.updateContentProgress(x.position)
                }
                eventListener?.invoke(x)
            }
            is PlayerEvent2.PlayerChanged -> {
                // When isFlagEnabled is set, switching to a remote player during content releases
                // the AdPlayer and detaches the handler, so later calls through adsManager do
                // nothing.
                if (isFlagEnabled && playingContent && x.isRemote) {
                    releaseAdsManager()
                }
                eventListener?.invoke(x)
            }
            else -> eventListener?.invoke(x)
        }
    }

    fun setAdPlaying(adPlaying: Boolean) {
        this.isAdPlaying = adPlaying
    }

    /**
     * Pauses the AdPlayer if there is one, then passes false to player.setLooping whether an ad or
     * content is loaded. Assigning playWhenReady = false lands here.
     */
    private fun pauseAd() {
        Logger.debug(TAG, "pause : state - $state")
        adsManager?.pause()
        // media 재생을 pause함
        player.setLooping(false)
    }

    /**
     * Handles CONTENT_PAUSE_REQUESTED. The position must be saved before playingContent is
     * cleared, because currentPosition reads the live player only while playingContent or an ad is
     * set. For example, content at 42000 stores 42000; in the reverse order the old saved value
     * would be stored.
     */
    private fun pauseContent() {
        Logger.debug(TAG, "pauseContent:")
        if (player.source != null) {
            savedStreamUrls = player.source?.selectedTrackIds
        }
        savePosition()
        playingContent = false
        player.stop()
    }

    /**
     * Rebuilds the content stream from media and the saved track ids, then restores the position,
     * speed, track toggles and play request. It serves both the first start from prepare and the
     * return after each ad break.
     */
    private fun playContent() {
        Logger.debug(TAG, "playContent:")
        setAdPlaying(false)
        playingContent = true
        player.setAudioEffects(audioEffects)
        setupStream(
            media = media,
            streamUrls = savedStreamUrls,
            streamExtras = streamExtras
        )
        restorePosition()
        player.playbackSpeed = playbackSpeed
        trackEnabledMap.forEach { (type, enabled) -> player.setTrackEnabled(type, enabled) }
        player.setLooping(playWhenReadyRequested)
    }

    /**
     * Goes through setAdsManager so the event handler is detached from the old AdPlayer.
     */
    private fun releaseAdsManager() {
        adsManager?.release()
        setAdsManager(null)
    }

    /**
     * releaseAdsManager must run while adEventHandler is still set, because setAdsManager needs
     * the handler to detach it from the AdPlayer. Clearing disposables also cancels an initAds
     * still waiting in schedule.
     */
    private fun resetState() {
        adCallbacks.clear()
        disposables.clear()
        setAdPlaying(false)
        playingContent = false
        cachedDuration = 0L
        savedContentPosition = 0L
        adSavedPosition = 0L

        releaseAdsManager()
        adEventHandler?.let { handler ->
            adsLoader?.removeListener(handler)
            adsLoader?.removeErrorListener(handler)
        }
        // Handler release
        adEventHandler?.release()
        adEventHandler = null
        savedStreamUrls = null
        streamExtras = emptyMap()
        trackEnabledMap.clear()
    }

    /**
     * In ad mode it only returns to a saved ad position. In content mode savedContentPosition wins
     * over pendingSeekPosition, and only the one used is cleared. For example, saved 30000 and
     * pending 5000 seeks to 30000 and keeps 5000 for the next content restart. A value of 0 never
     * seeks.
     */
    private fun restorePosition() {
        Logger.debug(TAG, "restorePosition: ")
        if (isPrepared) {
            if (adSavedPosition > 0L) {
                Logger.debug(TAG, "restorePosition: seekAdPosition $adSavedPosition")
                player.seekTo(adSavedPosition)
                adSavedPosition = 0L
            } // else restore to beginning of 'ad'
        } else {
            when {
                savedContentPosition > 0L -> {
                    Logger.debug(TAG, "restorePosition: savedContentPosition $savedContentPosition")
                    player.seekTo(savedContentPosition)
                    savedContentPosition = 0L
                }
                pendingSeekPosition > 0L -> {
                    Logger.debug(TAG, "restorePosition: savedContentPosition $pendingSeekPosition")
                    player.seekTo(pendingSeekPosition)
                    pendingSeekPosition = 0L
                }
            }
        }
    }

    /**
     * Resumes the AdPlayer if there is one and passes true to player.setLooping, whatever is on
     * the player.
     */
    private fun resumeAd() {
        Logger.debug(TAG, "resume : state - $state")
        adsManager?.resume()
        player.setLooping(true)
    }

    /**
     * Ignored while content is already on the player. A repeated resume request or an ad-manager
     * error during content therefore does not prepare and seek again.
     */
    private fun resumeContent() {
        Logger.debug(TAG, "resumeContent: playingContent? $playingContent, state=${player.state}")
        if (playingContent) {
            return
        }
        playContent()
    }

    /**
     * Stores into the ad slot or the content slot, depending on isPrepared at the time of the
     * call.
     */
    private fun savePosition() {
        Logger.debug(TAG, "savePosition: currentPosition = ${currentPosition}")
        if (isPrepared) {
            adSavedPosition = currentPosition
        } else {
            savedContentPosition = currentPosition
        }
    }

    /**
     * A new container is attached to a live AdPlayer at once; otherwise it is only kept for the
     * next onAdsManagerLoaded.
     */
    private fun setAdDisplayContainer(adDisplayContainer: AdDisplayContainer?) {
        this.adDisplayContainer = adDisplayContainer
        adDisplayContainer?.let { adsManager?.attachDisplayContainer(it) }
    }

    /**
     * Keeps adEventHandler listening only to the current AdPlayer: the handler is removed from the
     * old one before the field changes and added to the new one after. If no handler exists yet,
     * the manager is stored without listeners.
     */
    private fun setAdsManager(adsManager: AdPlayer?) {
        val current = this.adsManager
        if (current != null) {
            adEventHandler?.let {
                current.removeEventListener(it)
                current.removeErrorListener(it.adManagerErrorListener)
            }
        }
        this.adsManager = adsManager
        if (adsManager != null) {
            adEventHandler?.let {
                adsManager.addErrorListener(it.adManagerErrorListener)
                adsManager.addEventListener(it)
            }
        }
    }

    /**
     * A null value is stored but not pushed, so the AdPlayer keeps its previous playback listener.
     */
    private fun setAdRenderSettings(adRenderSettings: AdPlaybackListener?) {
        this.adRenderSettings = adRenderSettings
        if (adRenderSettings != null) {
            adsManager?.setPlaybackListener(adRenderSettings)
        }
    }

    /**
     * A fixed, non-adaptive track sends its own height and bitrate; for example, a 720-high track
     * sends 720. A null or adaptive track sends height -1 with a bitrate derived from
     * playbackParams.initialBandwidth.
     */
    private fun setAdQuality(quality: VideoTrack?) {
        var bitrateMbps = kbpsToMbps(bandwidthToBitrate(playbackParams.initialBandwidth).toInt())
        val height: Int
        if (quality != null && !quality.isAdaptive) {
            height = quality.height
            bitrateMbps = kbpsToMbps(quality.bitrate)
        } else {
            height = -1
        }
        adsLoader?.setVideoQuality(AdsLoader.VideoQuality(height, bitrateMbps))
    }

    /**
     * If createMultiSelection throws, the failure is only logged and the player is not prepared.
     * Extras are copied into the built stream before prepare so that the player receives them.
     */
    private fun setupStream(
        media: Media,
        streamUrls: Map<Int, String>? = null,
        playbackParams: PlaybackParams = this.playbackParams,
        streamExtras: Map<String, Any> = emptyMap()
    ) {
        runCatching {
            createMultiSelection(
                media,
                streamUrls ?: emptyMap(),
                playbackParams
            )
        }
            .onFailure { Logger.warn(TAG, "setupStream: $it, media=$media") }
            .getOrNull()
            ?.also { stream ->
                if (streamExtras.isNotEmpty()) {
                    stream.extras.putAll(streamExtras)
                }
                player.prepare(stream, playbackParams)
            }
    }

    override var surface: Surface?
        get() = player.surface
        set(value) {
            player.surface = value
        }

    override val audioSessionId: Int?
        get() = player.audioSessionId

    override val videoTrackId: Int?
        get() = player.videoTrackId

    override val metadata: MediaStream?
        get() = player.metadata

    override fun setMediaTrack(mediaStream: MediaStream?) {
        player.setMediaTrack(mediaStream)
    }

    override val error: Throwable?
        get() = player.error

    override fun onError2(error: Throwable?) {
        player.onError2(error)
    }

    override val source: MediaStreamSource?
        get() = player.source

    override val liveOffset: Long
        get() = player.liveOffset

    override val isLive: Boolean
        get() = player.isLive

    override val duration: Long
        get() = player.duration

    override val timeShift: Long
        get() = player.timeShift

    override val bufferedPosition: Long
        get() = player.bufferedPosition

    override val bufferedDuration: Long
        get() = player.bufferedDuration

    /**
     * Reports the cached params rather than the wrapped player's.
     */
    override val loadControl: PlaybackParams
        get() = playbackParams

    /**
     * Only stores the params; content picks them up the next time setupStream runs for it.
     */
    override fun setPlaybackParams(playbackParams: PlaybackParams) {
        this.playbackParams = playbackParams
    }

    /**
     * During an ad this reports where the content stopped, not the ad position.
     */
    override val contentPosition: Long
        get() = if (isPrepared) savedContentPosition else currentPosition

    override fun setPlayerFactory(factory: PlayerControls.PlayerFactory?) {
        player.setPlayerFactory(factory)
    }

    /**
     * The given source is never prepared directly. Its track ids, extras and selected video track
     * are captured, and content is later built from media. With an AdPlayer already loaded, init()
     * is called on it and content waits for the ad events; otherwise content starts at once.
     */
    override fun prepare(mediaStreamSource: MediaStreamSource, playbackParams: PlaybackParams, reset: Boolean) {
        Logger.debug(TAG, "prepare:")
        savedStreamUrls = mediaStreamSource.selectedTrackIds
        streamExtras = mediaStreamSource.extras.toMap()
        // Key 0 is read as the video selection: the stream whose id matches that entry supplies
        // currentVideoTrack. A missing entry or a non-video track sets it to null.
        currentVideoTrack = mediaStreamSource.selectedTrackIds[0]?.let { url ->
            mediaStreamSource.streamSets.findStream { it.id == url }?.track as? VideoTrack
        }
        this.playbackParams = playbackParams
        // When isFlagEnabled is set and the wrapped player reports BridgePlayer.PLAYBACK_TYPE as
        // true, the AdPlayer is released so that prepare goes straight to playContent.
        if (isFlagEnabled && player.getExtra("BridgePlayer.PLAYBACK_TYPE") == true) {
            releaseAdsManager()
        }
        val adsManager = adsManager
        if (adsManager != null) {
            adsManager.init()
        } else {
            playContent()
        }
    }

    override var playerInfoListener: ((PlayerEvent) -> Unit)?
        get() = player.playerInfoListener
        set(value) {
            player.playerInfoListener = value
        }

    /**
     * Stores the callback and defers initAds through schedule. The disposable is kept so that
     * release cancels the call if it has not yet run.
     */
    fun initAdsWithCallback(adsLoadedCallback: () -> Unit) {
        this.adsLoadedCallback = adsLoadedCallback
        disposables += schedule(5) { initAds() }
    }

    /**
     * Drives the ad side first: true resumes and false pauses the AdPlayer. In both cases the flag
     * is also passed to player.setLooping for whatever is loaded.
     */
    var playWhenReady: Boolean
        get() = playWhenReadyRequested
        set(value) {
            playWhenReadyRequested = value
            if (state == PlayerState.IDLE) {
                Logger.debug(TAG, "playWhenReady=${playWhenReady} on state = IDLE")
            }
            if (value) {
                resumeAd()
            } else {
                pauseAd()
            }
        }

    /**
     * Calling setLooping on the wrapper is the same as assigning playWhenReady.
     */
    override fun setLooping(looping: Boolean) {
        playWhenReady = looping
    }

    override var isMuted: Boolean
        get() = player.isMuted
        set(muted) {
            player.isMuted = muted
        }

    /**
     * Reports isAdPlaying, so it is true only while an ad owns the player.
     */
    override val isPrepared
        get() = isAdPlaying

    override fun getExtra(propertyName: String): Any? {
        return when (propertyName) {
            "PLAYER.EXTRA.AD_INFO" -> adsManager?.currentAd
            AD_PLAYER_KEY -> this
            else -> player.getExtra(propertyName)
        }
    }

    /**
     * The three ad-configuration actions are consumed here and never reach the wrapped player. All
     * other actions are first turned into host events for the AdPlayer where they match and then
     * forwarded.
     */
    override fun sendAction(action: Action) {
        Logger.debug(TAG, "sendAction: action=${action.name}")
        when (action.name) {
            "AD_RENDER_SETTING_CHANGED" -> {
                setAdRenderSettings(action.userData as? AdPlaybackListener)
                return
            }
            "AD_CONTAINER_CHANGED" -> {
                setAdDisplayContainer(action.userData as? AdDisplayContainer)
                return
            }
            "SEND_AD_EVENT" -> {
                when (val value = action.userData) {
                    is AdEvent -> adsManager?.sendEvent(value)
                    is AdEvent.AdEventType -> adsManager?.sendEvent(DefaultAdEvent(value))
                    else -> Unit
                }
                return
            }
        }
        when (action.name) {
            "LIFECYCLE_PAUSED" -> {
                adsManager?.sendEvent(
                    DefaultAdEvent(AdEvent.AdEventType.HOST_PAUSED)
                )
            }
            "RESTORED" -> {
                adsManager?.sendEvent(
                    DefaultAdEvent(
                        AdEvent.AdEventType.HOST_RESTORED,
                        data = action.userData
                    )
                )
            }
            "PLAYBACK_PARAMS" -> {
                (action.userData as? PlaybackParams)?.apply {
                    // Only stored; the new params apply from the next content preparation.
                    this@AdAwarePlayer.applyPlaybackParams(this)
                }
            }
            "LIFECYCLE_RESUMED" -> {
                adsManager?.sendEvent(
                    DefaultAdEvent(AdEvent.AdEventType.HOST_RESUMED)
                )
            }
            "SUSPENDED" -> {
                adsManager?.sendEvent(
                    DefaultAdEvent(
                        AdEvent.AdEventType.HOST_SUSPENDED,
                        data = action.userData
                    )
                )
            }
        }
        player.sendAction(action)
    }

    private fun applyPlaybackParams(playbackParams: PlaybackParams) {
        this.playbackParams = playbackParams
    }

    /**
     * resetState runs first so the ad side is torn down before the wrapped player. The listener is
     * cleared so the wrapped player no longer calls handleEvent.
     */
    override fun release() {
        Logger.debug(TAG, "release:")
        resetState()
        player.eventListener = null
        player.release()
    }

    /**
     * Reads the player while it holds an ad or content. Between the two it reports the saved
     * content position, or the saved ad position when that is 0. For example, after pauseContent
     * at 42000 and before loadAd, this returns 42000.
     */
    override val currentPosition: Long
        get() = if (isPrepared || playingContent) player.currentPosition
        else savedContentPosition.takeIf { it != 0L } ?: adSavedPosition

    /**
     * While an ad plays and an AdPlayer exists, stopping goes through the SDK instead of stopping
     * the player directly.
     */
    override fun stop() {
        Logger.debug(TAG, "stop:")
        if (adsManager == null || !isPrepared) {
            player.stop()
        } else {
            adsManager?.stop()
        }
    }

    /**
     * During an ad, or before anything is prepared, the seek is only remembered; restorePosition
     * applies it when content next starts. A later request replaces an earlier one.
     */
    override fun seekTo(position: Long) {
        Logger.debug(TAG, "seekTo: positionMs=$position")
        if (isPrepared || state == PlayerState.IDLE) {
            pendingSeekPosition = position
        } else {
            player.seekTo(position)
        }
    }

    /**
     * Track types that were never set report false rather than the wrapped player's value.
     */
    override fun isRendererEnabled(trackType: Int): Boolean {
        return trackEnabledMap[trackType] ?: false
    }

    /**
     * Always recorded. During an ad the player is left alone and playContent applies the value
     * later.
     */
    override fun setTrackEnabled(trackType: Int, enabled: Boolean) {
        trackEnabledMap[trackType] = enabled
        if (isPrepared) {
            return
        }
        player.setTrackEnabled(trackType, enabled)
    }

    override val trackNames: Map<Int, String>
        get() = player.trackNames

    /**
     * For trackType 0, the matching stream's track updates currentVideoTrack and through it the ad
     * quality. The request is forwarded to the player in every case, even during an ad.
     */
    override fun setProperty(trackType: Int, id: String?) {
        Logger.debug(TAG, "selectTrack: trackType=$trackType, id=$id")
        if (trackType == 0) {
            source?.streamSets?.findStream {
                it.track?.id == id
            }?.let { stream ->
                currentVideoTrack = stream.track as? VideoTrack
            }
        }
        player.setProperty(trackType, id)
    }

    /**
     * 광고 재생에 사용되는 controller instance
     */
    private inner class AdPlaybackController : VideoAdPlayer {

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.remove(callback)
        }

        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.add(callback)
        }

        /**
         * Switches to ad mode before building the stream, so events from the coming prepare go to
         * the ad callbacks. The ad becomes a single-stream Media, equirectangular when
         * params.isProjected, with normalization params only if the content media enables
         * GAUDIO_AUDIO_PROCESSOR. Effects are cleared, DEFAULT params are used and speed is forced
         * to 1.0, so the caller's settings are not applied to the ad.
         */
        override fun loadAd(url: String, params: VideoAdPlayer.AdParams) {
            Logger.debug(TAG, "loadAd:")

            val audioNormalizeParams = params.toAudioNormalizeParams()
            if (!isPrepared) {
                setAdPlaying(true)
            }
            playingContent = false
            val mediaDimension = if (params.isProjected) {
                MediaDimension(
                    projectionType = ProjectionType.PROJECTION_EQUIRECTANGULAR
                )
            } else {
                MediaDimension()
            }
            val stream = MediaStream(
                Uri.parse(url),
                track = VideoTrack(
                    id = "video_ad",
                    bitrate = 0
                )
            )
            val media = Media(
                mediaStreamSets = listOf(StreamUtils.createStreamSet(0, listOf(stream))),
                mediaDimension = mediaDimension,
                audioEffectParams = if (Feature.GAUDIO_AUDIO_PROCESSOR.isEnabled(this@AdAwarePlayer.media.features))
                    audioNormalizeParams
                else null
            )
            player.setAudioEffects(null)
            setupStream(
                media = media,
                playbackParams = PlaybackParams.DEFAULT
            )
            player.playbackSpeed = 1.0f
        }

        /**
         * Also sets playWhenReadyRequested, so content is asked to play when it resumes after the
         * break.
         */
        override fun playAd() {
            Logger.debug(TAG, "playAd:")
            player.setLooping(true)
            playWhenReadyRequested = true
        }

        override fun pauseAd() {
            Logger.debug(TAG, "pauseAd:")
            if (!isPrepared) {
                return
            }
            player.setLooping(false)
        }

        /**
         * Skips stop when the ad has already reached FINISHED, then leaves ad mode so that later
         * events go to the content callbacks.
         */
        override fun stopAd() {
            Logger.debug(TAG, "stopAd:")
            if (!isPrepared) {
                return
            }
            if (player.state != PlayerState.FINISHED) {
                player.stop()
            }
            setAdPlaying(false)
        }

        override fun getProgress(): PlaybackProgress {
            // Progress is reported only during an ad with a known duration, and for live
            // streams it is EMPTY.
            if (!isPrepared || player.duration <= 0L) {
                return PlaybackProgress.EMPTY
            }
            return if (player.isLive) {
                PlaybackProgress.EMPTY
            } else PlaybackProgress(
                player.currentPosition,
                player.bufferedPosition,
                player.duration
            )
        }

        /**
         * Ignored outside ad mode, so the SDK cannot move the content position through this
         * controller.
         */
        override fun seekTo(positionMs: Long) {
            if (!isPrepared) {
                return
            }
            player.seekTo(positionMs)
        }
    }

    /**
     * Lets the SDK register content callbacks and poll content progress.
     */
    private inner class ContentProgressProvider : AdContentProgress {

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            contentCallbacks.remove(callback)
        }

        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            contentCallbacks.add(callback)
        }

        /**
         * A value is returned only for live content that is playing with a known duration, outside
         * ads and outside IDLE and FINISHED. For non-live content, progress is pushed instead
         * through updateContentProgress in handleEvent.
         */
        override fun getProgress(): PlaybackProgress {
            if (isPrepared || player.duration <= 0L || player.state == PlayerState.IDLE
                || player.state == PlayerState.FINISHED || !player.isLive
            ) {
                return PlaybackProgress.EMPTY
            }
            return PlaybackProgress(
                player.currentPosition,
                player.bufferedPosition,
                player.duration
            )
        }
    }

    /**
     * Holds the player weakly, so listeners left on the loader or the AdPlayer do not keep the
     * wrapper alive. Once release clears the reference, every callback returns early.
     */
    private class AdEventHandler(player: AdAwarePlayer) :
        AdsLoader.AdsLoaderListener,
        AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener {

        private val playerRef = WeakReference(player)

        /**
         * Separate listener for AdPlayer errors. These resume content, whereas loader errors in
         * onAdError only release the waiting callback.
         */
        val adManagerErrorListener: AdErrorEvent.AdErrorListener = object : AdErrorEvent.AdErrorListener {
            override fun onAdError(errorEvent: AdErrorEvent) {
                onAdManagerError(errorEvent)
            }
        }

        /**
         * STREAM errors are ignored. Other errors are reported as PlayerEvent.AdError and content
         * resumes, which does nothing if content is already playing.
         */
        private fun onAdManagerError(errorEvent: AdErrorEvent) {
            if (errorEvent.errorType == AdErrorType.STREAM) {
                return
            }
            val player = playerRef.get() ?: return
            Logger.error(
                TAG,
                "adManagerErrorListener#onAdError: adErrorCode = ${errorEvent.errorCode}, message = ${errorEvent.message}",
            )
            player.playerInfoListener?.invoke(PlayerEvent.AdError(errorEvent))
            player.resumeContent()
        }

        /**
         * The one-shot callback is cleared before it is invoked, so it runs at most once. When the
         * session reports a container different from the wrapper's own, the wrapper's container is
         * attached to the AdPlayer.
         */
        override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdSession) {
            val player = playerRef.get() ?: return
            val adsManager = adsManagerLoadedEvent.player
            adsManager?.let {
                player.setAdsManager(it)
                player.adRenderSettings?.let { renderSettings ->
                    it.setPlaybackListener(renderSettings)
                }
                player.adsLoadedCallback?.let { callback ->
                    player.adsLoadedCallback = null

                    callback()
                }
                val container = adsManagerLoadedEvent.displayContainer as? AdDisplayContainer
                if (container != null && container != player.adDisplayContainer) {
                    player.adDisplayContainer?.let { container -> it.attachDisplayContainer(container) }
                }
            }
        }

        /**
         * Ad loading errors other than STREAM release the waiting caller through
         * adsLoadedCallback, so initAdsWithCallback still completes without ads.
         */
        override fun onAdError(errorEvent: AdErrorEvent) {
            if (errorEvent.errorType == AdErrorType.STREAM) {
                return
            }
            Logger.error(
                TAG,
                "onAdError: adErrorCode = ${errorEvent.errorCode}, message = ${errorEvent.message}",
            )
            val player = playerRef.get() ?: return
            player.playerInfoListener?.invoke(PlayerEvent.AdError(errorEvent))
            player.adsLoadedCallback?.let {
                player.adsLoadedCallback = null
                it()
            }
        }

        /**
         * Every event, handled or not, is forwarded afterwards as an AdPlayerEvent.
         * ALL_ADS_COMPLETED drops the AdPlayer and finishes the wrapper, and SKIPPED only marks
         * playback as requested.
         */
        override fun onAdEvent(adEvent: AdEvent) {
            val player = playerRef.get() ?: return
            Logger.debug(TAG, "adEvent type  : ${adEvent.type}")
            when (adEvent.type) {
                AdEvent.AdEventType.LOADED -> {
                    Logger.debug(TAG, "LOADED ${adEvent.extras["adSchedulePhaseRoll"] as String?}")
                    // when ad plays, set render settings and start.
                    player.adRenderSettings?.let {
                        player.adsManager?.setPlaybackListener(it)
                    }
                    player.adsManager?.start()
                }
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> player.pauseContent()
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> player.resumeContent()
                AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                    Logger.debug(TAG, "ALL ADS_COMPLETED")
                    player.releaseAdsManager()
                    player.state = PlayerState.FINISHED
                }
                AdEvent.AdEventType.PROGRESS -> {
                    Logger.debug(TAG, "PROGRESS ${adEvent.extras["adProgressTimeOffset"] as String?}")
                }
                AdEvent.AdEventType.SKIPPED -> player.playWhenReadyRequested = true
                else -> {
                }
            }
            // Dispatch event to target
            player.eventListener?.invoke(PlayerEvent2.AdPlayerEvent(adEvent))
        }

        /**
         * Called from resetState after the handler has been removed from the loader.
         */
        fun release() {
            playerRef.clear()
        }
    }

    /**
     * Each getPlayer call builds a fresh player from playerFactory and wraps it with the stored ad
     * settings.
     */
    class AdAwarePlayerFactory(
        private val playerFactory: PlayerControls.PlayerFactory,
        private val media: Media,
        private val adsLoader: AdsLoader?,
        private val adDisplayContainer: AdDisplayContainer,
        private val adRenderSettings: AdPlaybackListener?,
        private val videoTrack: VideoTrack? = null
    ) : PlayerFactory {

        /**
         * The stream source is ignored.
         */
        override fun create(streamSource: MediaStreamSource?): PlayerControls = create()

        override fun create(): PlayerControls = PlayerFactory.PlayerFactoryDefaults.createPlayer(this)

        override fun getFactory(): PlayerControls.PlayerFactory = playerFactory

        override fun getPlayer(): PlayerControls {
            return AdAwarePlayer(
                playerFactory.create(),
                media,
                adsLoader,
                adDisplayContainer,
                adRenderSettings,
                videoTrack
            )
        }
    }
}
