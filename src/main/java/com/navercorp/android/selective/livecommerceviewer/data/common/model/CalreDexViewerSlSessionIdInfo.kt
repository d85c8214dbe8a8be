/*
 * Pairs a session id with its creation time and checks whether it is still fresh.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import java.util.Date

data class CalreDexViewerSlSessionIdInfo(
    val value:String,
    val createdAtMillis:Long,
){
    fun isSessionIdFresh(): Boolean {
        val eventDate = Date(createdAtMillis)
        val currentDate = Date()
        // 120 * 60 * 1000 = 7,200,000 ms, so an id two or more hours old is stale.
        return currentDate.time - eventDate.time < 120 * 60 * 1000 // 120분
    }
}
