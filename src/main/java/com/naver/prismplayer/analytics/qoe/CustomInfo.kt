package com.naver.prismplayer.analytics.qoe

import u3.a
import u3.c

internal data class CustomInfo(

    @field:c("scid")
    @field:a
    var serviceContentId: String? = null,

    @field:c("scc")
    @field:a
    var serviceCategoryCode: List<String>? = null,

    @field:c("stid")
    @field:a
    var serviceTrackingID: String? = null


) {
    /**
     * Every field is optional and skipped when null, so an all-null instance prints no field
     * lines.
     */
    fun print(simple: Boolean = false) {
        printObject("CustomInfo", simple) {
            serviceContentId?.let { print("serviceContentId: $it") }
            // The list prints through its toString, e.g. "[a, b]".
            serviceCategoryCode?.let { print("serviceCategoryCode: $it") }
            serviceTrackingID?.let { print("serviceTrackingID: $it") }
        }
    }
}
