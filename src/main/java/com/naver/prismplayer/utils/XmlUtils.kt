/*
 * Helpers for walking an XmlPullParser: checks on the current event, attribute lookup, and reading
 * or skipping whole elements. isStartTagNamed and isEndTagNamed compare full names, whereas
 * isStartTagLocalName and findAttributeValue ignore any prefix up to the first colon.
 * readTextUntil and skipSubTree advance the parser; the check methods do not.
 */
package com.naver.prismplayer.utils

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Xml 유틸리티
 */
object XmlUtils {
    /**
     * Drops everything up to the first colon only, so "a:b:c" becomes "b:c".
     */
    private fun stripNamespace(name: String): String {
        val index = name.indexOf(':')
        return if (index != -1) {
            name.substring(index + 1)
        } else name
    }

    /**
     * Compares local names; the first match wins, and null means no attribute matched.
     */
    fun findAttributeValue(xpp: XmlPullParser, attributeName: String): String? {
        for (i in 0 until xpp.attributeCount) {
            if (stripNamespace(xpp.getAttributeName(i)) == attributeName) {
                return xpp.getAttributeValue(i)
            }
        }
        return null
    }

    @Throws(XmlPullParserException::class)
    fun isEndTag(xpp: XmlPullParser): Boolean {
        return xpp.eventType == XmlPullParser.END_TAG
    }

    @Throws(XmlPullParserException::class)
    fun isEndTagNamed(xpp: XmlPullParser, name: String): Boolean {
        return isEndTag(xpp) && xpp.name == name
    }

    @Throws(XmlPullParserException::class)
    fun isStartTag(xpp: XmlPullParser): Boolean {
        return xpp.eventType == XmlPullParser.START_TAG
    }

    @Throws(XmlPullParserException::class)
    fun isStartTagNamed(xpp: XmlPullParser, name: String): Boolean {
        return isStartTag(xpp) && xpp.name == name
    }

    @Throws(XmlPullParserException::class)
    fun isStartTagLocalName(xpp: XmlPullParser, name: String): Boolean {
        if (isStartTag(xpp)) {
            val tagName = xpp.name
            if (stripNamespace(tagName) == name) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the last text event before the named end tag, or empty if there is none, and skips
     * child elements whole. Example, starting on <t> of <t>a<b>x</b>c</t>: ret becomes a, <b> is
     * skipped to </b>, ret becomes c, and the loop stops at </t>.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun readTextUntil(xpp: XmlPullParser, label: String): String? {
        var ret: String? = ""
        do {
            xpp.next()
            if (xpp.eventType == XmlPullParser.TEXT) {
                ret = xpp.text
            } else {
                // skipSubTree returns at once unless on a start tag, so end tags and other events
                // just pass.
                skipSubTree(xpp)
            }
        } while (!isEndTagNamed(xpp, label))
        return ret
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun skipSubTree(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            return
        }
        // Leaves the parser on the end tag that matches the start tag it began on.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }
}
