/*
 * Attaches a media source to a player in one shot, after chained setters have collected listeners,
 * interceptors, feature edits, a media filter and lifecycle callback blocks. attach or
 * attachAndPlay wraps the player's existing session (or one from the factory, or NoopSession) in a
 * Session and installs that wrapper only while setSource runs, then restores the previous session.
 * The wrapper forwards each lifecycle callback to the wrapped session before the matching block.
 * It registers the collected listeners on start, removes them on stop, and hands loading to
 * FilteredLoader, which rewrites the loaded Media's feature set. The player is held weakly, and
 * the reference is cleared after the first attach.
 */
package com.naver.prismplayer

import com.naver.prismplayer.Session as ObserverRegistration
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.player.Interceptor
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PlayerSwitcher
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.RequestInterceptors
import com.naver.prismplayer.player.RetryPolicy
import io.reactivex.Single
import java.lang.ref.WeakReference

class PlayerBuilder {

    /**
     * Decorates another MediaLoader and receives the builder's own feature sets by reference, so
     * features added to the builder before a later load still apply.
     */
    private class FilteredLoader(
        val loader: MediaLoader,
        val filter: ((Media) -> Media)?,
        val addedFeatures: Set<EventListener>,
        val removedFeatures: Set<EventListener>
    ) : MediaLoader {
        /**
         * The filter runs first, then the feature edits apply to whatever it returned; errors from
         * the inner loader pass through map untouched.
         */
        override fun load(source: MediaSource, param: MediaLoader.LoadParameter): Single<Media> {
            return loader.load(source, param)
                .map { input ->
                    val parent = filter?.invoke(input) ?: input

                    // 적용할 features가 없을때 쓸대없는 복사를 하지 않도록 하자.
                    if (addedFeatures.isEmpty() && removedFeatures.isEmpty()) {
                        return@map parent
                    }

                    // Removal happens before addition, so a listener in both sets ends up present;
                    // for features {A, B}, removed {B}, added {C}, the result is {A, C}.
                    fun Media.filterFeatures(): Media {
                        val features =
                            features.filterNot { removedFeatures.contains(it) }
                                .toMutableSet()
                        features.addAll(addedFeatures)
                        return toBuilder()
                            .setFeatures(features)
                            .build()
                    }

                    val concatenated = parent.concatenatedMedia

                    // When there are child media, each child is rewritten first and then the
                    // rebuilt parent gets the same edit, so parent and children both carry the
                    // added and removed features.
                    if (concatenated.isNullOrEmpty()) {
                        parent.filterFeatures()
                    } else {
                        parent.toBuilder()
                            .setConcatenatedMedia(concatenated.map { it.filterFeatures() })
                            .build()
                            .filterFeatures()
                    }
                }

        }
    }

    /**
     * Filled only by the add and remove setters and never emptied here; every entry is handed to
     * the player on each onStart.
     */
    private val addedFeatures = mutableSetOf<EventListener>()
    private val removedFeatures = mutableSetOf<EventListener>()
    private val playerListeners = mutableListOf<PlayerListener>()
    private val analyticsListeners = mutableListOf<AnalyticsListener>()
    private val playerInterceptors = mutableListOf<RetryPolicy>()
    private val requestInterceptors = mutableListOf<Interceptor>()

    fun addFeature(feature: EventListener) = apply {
        addedFeatures += feature
    }

    fun removeFeature(feature: EventListener) = apply {
        removedFeatures += feature
    }

    fun addAnalyticsListener(listener: AnalyticsListener) = apply {
        analyticsListeners += listener
    }

    fun addRequestInterceptor(intercept: Interceptor) = apply {
        requestInterceptors += intercept
    }

    /**
     * Wraps the lambda in RequestInterceptors so it is stored and registered like any other
     * Interceptor.
     */
    fun addRequestInterceptorBlock(intercept: (request: Interceptor.Request, next: (Interceptor.Request) -> Interceptor.Response2) -> Interceptor.Response2) =
        apply {
            requestInterceptors += RequestInterceptors(intercept)
        }

    fun addPlayerInterceptor(policy: RetryPolicy) = apply {
        playerInterceptors += policy
    }

    fun addPlayerListener(listener: PlayerListener) = apply {
        playerListeners += listener
    }

    /**
     * A loader set here takes precedence over both the wrapped session's loader and the factory
     * default in onLoad.
     */
    fun setLoader(loader: MediaLoader) = apply {
        this.loader = loader
    }

    /**
     * Applied to every loaded Media before the feature edits; calling it again replaces the
     * earlier filter.
     */
    fun setFilter(filter: ((Media) -> Media)) = apply {
        this.filter = filter
    }

    /**
     * Fixed at construction; the same source goes to the session factory and to setSource.
     */
    private val source: MediaSource
    private var retainState: Boolean = false
    private var retainMedia: Boolean = false
    private var retainTransition: Boolean = false
    private var detachOnStart: Boolean = false
    private var loader: MediaLoader? = null
    private var filter: ((Media) -> Media)? = null

    /**
     * Each block setter keeps only the last block given; a block left null is skipped when its
     * callback fires.
     */
    private var errorBlock: ((PrismPlayerApi, PlayerError) -> Unit)? = null

    fun setErrorBlock(block: (PrismPlayerApi, PlayerError) -> Unit) = apply {
        this.errorBlock = block
    }

    private var loadErrorBlock: ((PrismPlayerApi, PlayerError) -> Unit)? = null

    fun setLoadErrorBlock(block: (PrismPlayerApi, PlayerError) -> Unit) = apply {
        this.loadErrorBlock = block
    }

    private var loadStateBlock: ((PrismPlayerApi, Media) -> Unit)? = null

    fun setLoadStateBlock(block: (PrismPlayerApi, Media) -> Unit) = apply {
        this.loadStateBlock = block
    }

    private var focusBlock: ((PrismPlayerApi, Int, Int) -> Unit)? = null

    fun setFocusBlock(block: (PrismPlayerApi, Int, Int) -> Unit) = apply {
        this.focusBlock = block
    }

    private var saveStateBlock: ((PrismPlayerApi, Media) -> Unit)? = null

    fun setSaveStateBlock(block: (PrismPlayerApi, Media) -> Unit) = apply {
        this.saveStateBlock = block
    }

    private var startBlock: ((PrismPlayerApi, Media) -> Unit)? = null

    fun setStartBlock(block: (PrismPlayerApi, Media) -> Unit) = apply {
        this.startBlock = block
    }

    private var stopBlock: ((PrismPlayerApi) -> Unit)? = null

    fun setStopBlock(block: (PrismPlayerApi) -> Unit) = apply {
        this.stopBlock = block
    }

    private var mediaBlock: ((Media, PlaybackParams) -> Unit)? = null

    fun setMediaBlock(block: (Media, PlaybackParams) -> Unit) = apply {
        this.mediaBlock = block
    }

    private var transition: PlayerSwitcher? = null

    fun setTransition(transition: PlayerSwitcher) = apply {
        this.transition = transition
    }

    /**
     * Each override calls the wrapped session before the builder's block, so the wrapped session's
     * handling always precedes the block.
     */
    private inner class Session(
        val session: ObserverRegistration
    ) : ObserverRegistration {
        override fun onLoad(
            player: PrismPlayerApi,
            source: MediaSource
        ): MediaLoader? {
            recordEvent("onLoad")
            // Example: with no loader set and a wrapped session returning null, the factory
            // default loader is used; whichever loader wins is still wrapped in FilteredLoader.
            val loader = loader ?: session.onLoad(player, source) ?: PrismPlayerApi.factory().defaultLoader()
            return FilteredLoader(loader, filter, addedFeatures, removedFeatures)
        }

        override fun onLoadPlayerState(
            player: PrismPlayerApi,
            media: Media
        ) {
            recordEvent("onLoadPlayerState")
            session.onLoadPlayerState(player, media)
            loadStateBlock?.invoke(player, media)
        }

        override fun onStart(player: PrismPlayerApi, media: Media) {
            recordEvent("onStart")
            session.onStart(player, media)
            startBlock?.invoke(player, media)

            // These four collections are the same ones onStop walks to remove each entry from the
            // player.
            for (l in playerListeners) {
                player.addPlayerListener(l)
            }
            for (a in analyticsListeners) {
                player.addAnalyticsListener(a)
            }
            for (p in playerInterceptors) {
                player.addRetryPolicy(p)
            }
            for (r in requestInterceptors) {
                player.addInterceptor(r)
            }
            // The media block runs only while the player has playback params; otherwise it is
            // skipped without a call.
            mediaBlock?.let { block ->
                player.playbackParams?.let {
                    block(media, it)
                }
            }
            // Only enableAll sets these three flags, and it sets all of them together, so the
            // switcher is cleared only when enableAll was called.
            if (retainState && retainMedia && retainTransition) {
                player.switcher = null
            }
            // Runs last, so the listeners and the media block are already applied before the
            // player's session is dropped.
            if (detachOnStart) {
                player.session = null
            }
        }

        /**
         * Removes the objects read from the builder lists at stop time, after the wrapped session
         * and the stop block have run.
         */
        override fun onStop(player: PrismPlayerApi) {
            recordEvent("onStop")
            session.onStop(player)
            stopBlock?.invoke(player)

            for (l in playerListeners) {
                player.removePlayerListener(l)
            }
            for (a in analyticsListeners) {
                player.removeAnalyticsListener(a)
            }
            for (p in playerInterceptors) {
                player.removeRetryPolicy(p)
            }
            for (r in requestInterceptors) {
                player.removeInterceptor(r)
            }
        }

        override fun onLoadError(player: PrismPlayerApi, error: PlayerError) {
            recordEvent("onLoadError")
            session.onLoadError(player, error)
            loadErrorBlock?.invoke(player, error)
        }

        override fun onSavePlayerState(player: PrismPlayerApi, media: Media) {
            recordEvent("onSavePlayerState")
            session.onSavePlayerState(player, media)
            saveStateBlock?.invoke(player, media)
        }

        override fun onError(player: PrismPlayerApi, error: PlayerError) {
            recordEvent("onError")
            session.onError(player, error)
            errorBlock?.invoke(player, error)
        }

        override fun onPlayerFocusChanged(player: PrismPlayerApi, state: Int, focus: Int) {
            recordEvent("onPlayerFocusChanged")
            session.onPlayerFocusChanged(player, state, focus)
            focusBlock?.invoke(player, state, focus)
        }
    }

    /**
     * Weak, so the builder alone does not keep the player reachable; get() returns null once the
     * player is collected or after attach clears it.
     */
    private val playerRef: WeakReference<PrismPlayerApi>

    private fun attachToPlayer(ready: Boolean) {
        // Returns silently if the player was collected or this builder already attached once, so a
        // second attach call does nothing.
        val player = playerRef.get() ?: return
        val currentSession = player.session
        var oldSession = currentSession
        if (oldSession == null) {
            // 현재 세션이 없으면, prism factory를 통해 session을 만들어 본다.
            oldSession = PrismPlayerApi.factory().sessionFactory()?.create(source) ?: NoopSession()
        }

        // The switcher is replaced only when a transition was given; otherwise the player's
        // current switcher stays.
        transition?.let { player.switcher = it }
        player.session = wrapSession(oldSession)
        player.setSource(source)
        // Restores the session found on entry, null included, so the wrapper is not left as the
        // player's session after setSource returns.
        player.session = currentSession

        // Only attachAndPlay passes true, and only then does playback start.
        if (ready) {
            player.play()
        }

        // Clearing makes the builder single-use, and getPlayer returns null from here on.
        playerRef.clear()
    }

    /**
     * The returned ObserverRegistration is an inner class, so it keeps this builder and reads its current
     * fields on every callback.
     */
    fun wrapSession(session: ObserverRegistration): ObserverRegistration {
        return Session(session)
    }

    constructor(source: MediaSource, player: PrismPlayerApi) {
        this.source = source
        this.playerRef = WeakReference(player)
    }

    fun enableDetachOnStart() = apply {
        detachOnStart = true
    }

    /**
     * All three flags are set together; with them, onStart clears the player's switcher.
     */
    fun enableAll() = apply {
        retainState = true
        retainMedia = true
        retainTransition = true
    }

    fun attach() {
        attachToPlayer(false)
    }

    fun attachAndPlay() {
        attachToPlayer(true)
    }

    /**
     * Every ObserverRegistration callback calls this with its own name, but the body is empty.
     */
    private fun recordEvent(event: String) {
    }

    /**
     * Before attach this is null only if the player was collected; after a completed attach it is
     * always null.
     */
    fun getPlayer(): PrismPlayerApi? = playerRef.get()
}
