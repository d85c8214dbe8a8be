/*
 * Maps the CARD and PROFILE_IMAGE JSON keys to mutable ImageSource settings, each with a fixed
 * default pair.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName as JsonKey

data class Home(
    @JsonKey("CARD")
    var card: ImageSource = ImageSource("w400_q70", "w320_q70"),

    @JsonKey("PROFILE_IMAGE")
    var ProfileImage: ImageSource = ImageSource("f140_140_q80", "f140_140_q80")
)
