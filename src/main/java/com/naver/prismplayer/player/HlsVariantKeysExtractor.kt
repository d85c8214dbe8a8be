package com.naver.prismplayer.player

import com.naver.prismplayer.manifest.hls.HlsMasterManifest

private object HlsVariantKeysExtractor : (HlsMasterManifest) -> Set<String> {
    /**
     * Returns the track map's key set and does not copy it.
     */
    override fun invoke(manifest: HlsMasterManifest): Set<String> = manifest.tracks.keys
}
