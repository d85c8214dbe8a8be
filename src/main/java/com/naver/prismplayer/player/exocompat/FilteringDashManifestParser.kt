/*
 * Adds a post-parse step to ExoPlayer's DASH parser, so manifests can be rewritten before the
 * player sees them.
 */
package com.naver.prismplayer.player.exocompat

import android.net.Uri
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import java.io.InputStream

/** ExoPlayer's DASH manifest parser, whose result goes through [filters] in turn. */
class FilteringDashManifestParser(
    private val filters: List<(DashManifest) -> DashManifest> = emptyList()
) : DashManifestParser() {
    /**
     * Filters run in list order, each on the previous one's result; with none, the parsed manifest
     * is returned as is.
     */
    override fun parse(uri: Uri, inputStream: InputStream): DashManifest =
        filters.fold(super.parse(uri, inputStream)) { manifest, filter -> filter(manifest) }
}
