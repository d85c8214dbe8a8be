/*
 * Fixed modifier strings, one per entry, with a lookup from text back to the entry.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.emojis

/**
 * The two-char (surrogate pair) modifiers that may follow an emoji and belong to it: the five
 * skin-tone modifiers U+1F3FB..U+1F3FF.
 */
internal enum class VariationSelector(val unicode: String) {
    TYPE_1_2("\uD83C\uDFFB"),
    TYPE_3("\uD83C\uDFFC"),
    TYPE_4("\uD83C\uDFFD"),
    TYPE_5("\uD83C\uDFFE"),
    TYPE_6("\uD83C\uDFFF");

    companion object {
        /**
         * Needs an exact whole-string match: null, an empty string, or a string holding more than
         * the modifier all give null.
         */
        fun fromString(text: String?): VariationSelector? = entries.firstOrNull { it.unicode == text }
    }
}
