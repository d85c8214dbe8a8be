package com.naver.prismplayer.analytics.qoe

import u3.a
import u3.c

internal data class CampaignInfo(

    @field:c("r")
    @field:a
    var referer: String
) {
    /**
     * referer cannot be null, so print always writes exactly one field line.
     */
    fun print(simple: Boolean = false) {
        printObject("CampaignInfo", simple) {
            print("referer: $referer")
        }
    }
}
