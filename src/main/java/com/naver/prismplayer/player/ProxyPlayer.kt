/*
 * Proxy-side player that wraps an OemPlayer built from the given capabilities and reacts to stream
 * config property changes only while a live source is set. A property change updates the selected
 * track, may reload the source at the current position, and then emits a PropertyChanged event.
 * ProxyPlayerFactory builds a new instance on each create call.
 */
package com.naver.prismplayer.player

import android.content.Context
import com.naver.prismplayer.player.proxy.ProxyPlayerWrapper

/**
 * Proxy 사용을 위한 플레이어 구현체입니다.
 */
internal class ProxyPlayer(
    context: Context,
    capabilities: PlaybackCapabilities?,
    interceptors: List<Interceptor>? = null
) : ProxyPlayerWrapper(context, OemPlayer(context, capabilities), interceptors = interceptors) {

    /**
     * Reloads only when an enabled stream with this id exists in any stream set. The position is
     * read before prepare so that the following seek returns to where playback was.
     */
    private fun reloadStream(stream: MediaStreamSource, streamId: String) {
        stream.streamSets
            .asSequence()
            .flatMap { it.streams }
            .filter { !it.isDisabled }
            .find { it.id == streamId }
            ?.let {
                val position = currentPosition
                prepare(stream, loadControl, false)
                seekTo(position)
            }
    }

    /**
     * Stream Config 가 변경 되었을 때 실행할 작업
     */
    override fun setProperty(key: Int, value: String?) {
        val stream = source ?: return
        // When the source is unset or not live, every key is ignored, including the super call for
        // key 2.
        if (!isLive) return

        fun dispatchProperty() {
            eventListener?.invoke(PlayerEvent2.PropertyChanged(key, value))
        }

        // Keys other than 0 to 3 are dropped silently, with no track update and no event.
        when (key) {
            // value holds the id of the stream to switch to
            0 -> {
                updateSelectedTrack(key, value)
                // A null id updates the selected track but neither reloads nor emits an event.
                value?.let { selectedStreamId ->
                    reloadStream(stream, selectedStreamId)
                    dispatchProperty()
                }
            }
            1, 3 -> {
                updateSelectedTrack(key, value)
                dispatchProperty()
            }
            2 -> {
                updateSelectedTrack(key, value)
                super.setProperty(key, value)
                dispatchProperty()
            }
        }
    }

    override fun loadStream(
        proxyStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        playWhenReady: Boolean
    ) {
        player.prepare(proxyStreamSource, playbackParams, playWhenReady)
    }

    /**
     * [ProxyPlayer]를 생성하는 Factory 입니다.
     */
    internal class ProxyPlayerFactory(
        private val context: Context,
        private val source: PlaybackCapabilities? = null,
        private val interceptors: List<Interceptor>? = null
    ) : com.naver.prismplayer.player.PlayerControls.PlayerFactory {

        /**
         * Both overloads ignore any stream and build a new ProxyPlayer with the factory's context,
         * capabilities and interceptors.
         */
        override fun create(stream: MediaStreamSource?): PlayerControls = create()

        override fun create(): PlayerControls = ProxyPlayer(context, source, interceptors)
    }
}
