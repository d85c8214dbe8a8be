/*
 * Extends DefaultRenderersFactory, overriding only how the audio sink and the video renderers are
 * built; the selector and mode setters apply to renderers built after they are called.
 */
package com.naver.prismplayer.player.exocompat

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.TeeAudioProcessor
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.naver.prismplayer.Feature
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.audio.AudioPipeline
import java.lang.ref.WeakReference

/**
 * The ExoPlayer engine's renderers: ExoPlayer's defaults, with the audio going through the
 * [audioPipeline]'s processors and, with a [bridge], handed on to the engine's audio sink; the
 * video renderer is kept ([videoRendererRef]) for the messages the engine sends it. In debug the
 * sink is a [DumpingAudioSink].
 * [rendererOptions] given as an Int is ExoPlayer's extension renderer mode.
 */
class PrismRenderersFactory(
    context: Context,
    private val bridge: AudioBridge?,
    private val audioPipeline: AudioPipeline?,
    private val features: Set<Feature>,
    private val dimension: MediaDimension,
    private val tag: String?,
    private val videoFilterHolder: VideoFilterHolder
) : DefaultRenderersFactory(context) {

    /**
     * Weak, so the factory never keeps a renderer alive; null until video renderers have been
     * built.
     */
    var videoRendererRef: WeakReference<Renderer>? = null
        private set

    /** With the installed config's debug flag, the audio sink that records what it is given. */
    var dumpingSink: DumpingAudioSink? = null
        private set

    /**
     * Applies to renderers built after this call.
     */
    fun setCodecSelector(selector: MediaCodecSelector) {
        setMediaCodecSelector(selector)
    }

    /**
     * Anything other than an Int is ignored.
     */
    fun setRendererOptions(options: Any?) {
        (options as? Int)?.let { setExtensionRendererMode(it) }
    }

    override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean, enableOffload: Boolean): AudioSink {
        val processors = ArrayList<com.google.android.exoplayer2.audio.AudioProcessor>()
        // The pipeline's processors run first, so the tee sees audio after they have changed it.
        audioPipeline?.processors?.let { processors.addAll(it) }
        // TeeAudioProcessor passes the audio on unchanged while giving the bridge a copy of each
        // buffer.
        bridge?.let { processors.add(TeeAudioProcessor(it)) }
        val sink = DefaultAudioSink.Builder()
            .setAudioCapabilities(com.google.android.exoplayer2.audio.AudioCapabilities.getCapabilities(context))
            .setAudioProcessors(processors.toTypedArray())
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .build()
        // If reading the debug flag throws, the plain sink is used; dumpingSink is set only when a
        // dumping sink is built.
        return if (runCatching { PrismPlayerApi.player.isDebug }.getOrDefault(false)) DumpingAudioSink(sink).also { dumpingSink = it } else sink
    }

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // The superclass's renderers begin at this index, since out may already hold others.
        val start = out.size
        super.buildVideoRenderers(
            context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
            eventHandler, eventListener, allowedVideoJoiningTimeMs, out
        )
        // The first renderer added is taken as the video one; if none was added, the earlier
        // reference stays.
        out.getOrNull(start)?.let { videoRendererRef = WeakReference(it) }
    }
}
