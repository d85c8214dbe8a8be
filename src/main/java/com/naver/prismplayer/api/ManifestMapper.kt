/*
 * Parses a manifest response into AudioManifest. On failure it logs the raw body as a warning and
 * rethrows, so the error reaches the caller.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.api.audioplatform.AudioManifest
import com.naver.prismplayer.logger.Logger
import io.reactivex.functions.Function

internal object ManifestMapper : Function<HttpResponse, AudioManifest> {
    override fun apply(response: HttpResponse): AudioManifest =
            runCatching { parseJson<AudioManifest>(response.body) }
                .onFailure { Logger.warn("AudioApi", "requestAudioManifest: fail to deserialize (response -> \n${response.body}\n)") }
                .getOrThrow()
}
