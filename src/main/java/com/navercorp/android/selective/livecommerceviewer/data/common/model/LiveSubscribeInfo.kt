/*
 * Two nullable server flags, read through accessors that settle nulls.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * Whether the broadcast offers subscribing to its channel (active) and whether the viewer's user
 * subscribes to it.
 */
data class LiveSubscribeInfo(
    val subscribed: Boolean?,
    val active: Boolean? = null,
) {
    /**
     * A null active counts as inactive.
     */
    fun isActive(): Boolean = active == true

    /** Null while the user's subscription is unknown. */
    fun isEnabled(): Boolean? = subscribed
}
