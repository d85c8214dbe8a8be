/*
 * Holds one referer that Gson writes under the key "r", and prints it through printObject under
 * the CampaignInfo heading.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class CampaignInfo(

    @field:SerializedName("r")
    @field:Expose
    var referer: String
) {
    fun print(simple: Boolean = false) {
        printObject("CampaignInfo", simple) {
            print("referer: $referer")
        }
    }
}
