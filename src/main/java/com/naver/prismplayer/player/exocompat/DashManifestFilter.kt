/*
 * Rebuilds a DASH manifest period by period. In video and audio adaptation sets, it drops
 * representations whose container subtype is mp2t, and mp4 single-segment representations that
 * have no index URI. Adaptation sets left empty are removed, and sets of other track types pass
 * through unchanged.
 */
package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.Period
import com.google.android.exoplayer2.source.dash.manifest.Representation
import com.naver.prismplayer.utils.MimeTypes

/**
 * dash Manifest 의 video/audio AdaptationSet 에서 mime subtype 이 mp2t 인 Representation 과
 * 조건에 맞는 mp4 SingleSegmentRepresentation 을 제거한다.
 * 남은 Representation 이 없으면 AdaptationSet 도 제거한다.
 */
class DashManifestFilter : (DashManifest) -> DashManifest {
    override fun invoke(manifest: DashManifest): DashManifest {
        val filteredPeriod = (0 until manifest.periodCount).map { i -> manifest.getPeriod(i) }
            .map { period ->
                val filteredAdapt = period.adaptationSets
                        .mapNotNull { adapt ->
                            if (adapt.type == C.TRACK_TYPE_VIDEO || adapt.type == C.TRACK_TYPE_AUDIO) {
                                // For example, a video set holding an mp2t representation and an
                                // mp4 single-segment representation with an indexUri keeps only
                                // the mp4 one.
                                val representations = adapt.representations.filter { representation ->
                                    val subtype = MimeTypes.subtype(representation.format.containerMimeType)
                                    // mp2t 와 조건에 맞는 mp4 단일 세그먼트는 제거
                                    !(subtype == "mp2t" || (subtype == "mp4" && representation is Representation.SingleSegmentRepresentation && representation.indexUri == null))
                                }
                                // Returning null for an empty list makes mapNotNull remove the
                                // whole adaptation set.
                                if (representations.isNotEmpty()) adapt.copy(representations = representations) else null
                            } else {
                                adapt
                            }
                        }
                // The new Period keeps the original id, start time, event streams and asset
                // identifier; only its adaptation sets are replaced.
                Period(period.id, period.startMs, filteredAdapt, period.eventStreams, period.assetIdentifier)
            }
        return manifest.copy(periods = filteredPeriod)
    }
}
