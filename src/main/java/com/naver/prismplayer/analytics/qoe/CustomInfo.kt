/*
 * Carries three optional service identifiers, written by Gson under the short keys scid, scc and
 * stid, and prints whichever are set.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class CustomInfo(

    @field:SerializedName("scid")
    @field:Expose
    var serviceContentId: String? = null,

    @field:SerializedName("scc")
    @field:Expose
    var serviceCategoryCode: List<String>? = null,

    @field:SerializedName("stid")
    @field:Expose
    var serviceTrackingID: String? = null


) {
    fun print(simple: Boolean = false) {
        printObject("CustomInfo", simple) {
            // A null field prints no line, so an instance built with every default lists no
            // fields.
            serviceContentId?.let { print("serviceContentId: $it") }
            serviceCategoryCode?.let { print("serviceCategoryCode: $it") }
            serviceTrackingID?.let { print("serviceTrackingID: $it") }
        }
    }
}
