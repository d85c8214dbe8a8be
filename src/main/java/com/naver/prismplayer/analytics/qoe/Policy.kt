/*
 * Plain records for a QoE policy: the transaction, its stat policies by type, and the shape of a
 * policy request's response. A StatPolicy with an empty time table gets no timed logs.
 */
package com.naver.prismplayer.analytics.qoe

/**
 * The QoE policy of one playback: its transaction id, when the transaction was made, and where
 * and when each kind of log is sent.
 */
data class Policy(
    val tid: String,
    val statTime: Long,
    val trackings: Tracking
)

data class Tracking(val statPolicies: List<StatPolicy>)

/**
 * [timeTable] holds the seconds at which a log of this [type] is sent to [url].
 */
data class StatPolicy(
    val name: String,
    val type: String,
    val timeTable: List<Int> = emptyList(),
    val url: String
)

/** The body of a QoE policy request. */
internal data class QoePolicyResponse(val qoePolicy: QoePolicy) {
    data class QoePolicy(val host: String, val path: String, val timeTable: List<Int>)
}
