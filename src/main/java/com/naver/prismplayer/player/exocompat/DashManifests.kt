package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.Period
import com.google.android.exoplayer2.source.dash.manifest.Representation

/** This adaptation set with other representations. */
fun AdaptationSet.copy(representations: List<Representation>) =
    AdaptationSet(id, type, representations, accessibilityDescriptors, essentialProperties, supplementalProperties)

/** This manifest with other periods. */
fun DashManifest.copy(periods: List<Period>) = DashManifest(
    availabilityStartTimeMs, durationMs, minBufferTimeMs, dynamic, minUpdatePeriodMs, timeShiftBufferDepthMs,
    suggestedPresentationDelayMs, publishTimeMs, programInformation, utcTiming, serviceDescription, location, periods
)
