/*
 * Offers lounge availability as a method and as a property that calls it on every read.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge

/** Something that says whether the lounge (the channel's members' space) is offered. */
interface LoungeInfo {
    fun isLoungeEnabled(): Boolean

    val isEnabled: Boolean
        get() = isLoungeEnabled()
}
