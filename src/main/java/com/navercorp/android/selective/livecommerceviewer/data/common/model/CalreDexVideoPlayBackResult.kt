/*
 * Holds a nullable playback string read from the JSON "value" key.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName as JsonKey

data class CalreDexVideoPlayBackResult (
    @JsonKey("value")
    val playback: String?
)
