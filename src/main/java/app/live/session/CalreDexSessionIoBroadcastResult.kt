/*
 * Holds one broadcast's data as a data class whose ten nullable properties drive its generated
 * equals, hashCode and copy, so a missing field stays null rather than failing.
 */
package app.live.session

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import fenviria.viewer.liveinfo.DisplayType

data class CalreDexSessionIoBroadcastResult(
    val id: Long?,
    val title: String?,
    val redirectUrl: String?,
    val status: BroadcastState?,
    val displayType: DisplayType?,
    val videoSaved: Boolean?,
    val expectedStartDate: String?,
    val exposeBrandDay: Boolean?,
    val brandDayUrl: String?,
    val standByVid: String?,
) {
    /**
     * Lists all ten properties in constructor order inside the class name's parentheses; a null
     * value prints as the text null through string templates.
     */
    override fun toString(): String {
        return "CalreDexSessionIoBroadcastResult(" +
            "id=$id, title=$title, redirectUrl=$redirectUrl, status=$status, " +
            "displayType=$displayType, videoSaved=$videoSaved, expectedStartDate=$expectedStartDate, " +
            "exposeBrandDay=$exposeBrandDay, brandDayUrl=$brandDayUrl, standByVid=$standByVid" +
            ")"
    }
}
