/*
 * Holds one emoji entry whose vararg bytes are decoded as UTF-8 into unicode once at construction;
 * equality and hashing rest on that text alone.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.emojis

import java.nio.charset.Charset

internal class Emoji(
    val description: String,
    val aliases: List<String?>,
    val tags: List<String?>,
    vararg bytes: Byte,
) {
    val unicode: String

    init {
        this.unicode = String(bytes, Charset.forName("UTF-8"))
    }

    override fun toString(): String {
        return "Emoji{" +
                "description='" + description + '\'' +
                ", aliases=" + aliases +
                ", tags=" + tags +
                ", unicode='" + unicode + '\'' +
                '}'
    }

    /**
     * Description, aliases and tags are ignored, so two entries with the same unicode compare
     * equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !is Emoji) return false
        return unicode == obj.unicode
    }

    override fun hashCode(): Int = unicode.hashCode()
}
