/*
 * Holds the text for one option entry plus up to three optional extra labels.
 */
package com.naver.prismplayer.ui.option

data class OptionDisplayName(
    val text: String,
    val label1: String = "",
    val label2: String = "",
    val label3: String = ""
)
