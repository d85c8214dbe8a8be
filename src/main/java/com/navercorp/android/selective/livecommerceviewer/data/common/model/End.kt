/*
 * Groups three Gson-mapped ImageSource settings under the CARD, ITEM and AUTHOR_DOCUMENT keys,
 * each mutable and defaulting to a fixed pair of strings.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName as JsonKey

data class End(
    @JsonKey("CARD")
    var card: ImageSource = ImageSource("w750_q80", "w750_q80"),

    @JsonKey("ITEM")
    var item: ImageSource = ImageSource("f380_380_q70", "f300_300_q70"),

    @JsonKey("AUTHOR_DOCUMENT")
    var authorDocument: ImageSource = ImageSource("ff360_360_q70", "ff240_240_q70")
)
