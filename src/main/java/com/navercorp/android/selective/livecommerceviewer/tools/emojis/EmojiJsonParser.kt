/*
 * Turns a JSON array of emoji objects read from a stream into Emoji values: readStream buffers the
 * whole text, parseEmojis walks the array, and parseEmoji converts each object, dropping any
 * object that has no emoji field.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.emojis

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

internal object EmojiJsonParser {
    @Throws(IOException::class)
    private fun readStream(`is`: InputStream): String {
        val sb = StringBuilder()
        // Lines are joined without separators, which JSON parsing accepts because line breaks are
        // only whitespace between tokens.
        val r = BufferedReader(InputStreamReader(`is`, "UTF-8"))
        while (true) {
            val line = r.readLine() ?: break
            sb.append(line)
        }
        r.close()
        return sb.toString()
    }

    @Throws(JSONException::class)
    private fun toStringList(jsonArray: JSONArray): List<String?> {
        val stringList: MutableList<String?> = ArrayList()

        for (i in 0..<jsonArray.length()) {
            val value = jsonArray.getString(i)
            if (value != null) {
                stringList.add(value)
            }
        }

        return stringList
    }

    @JvmStatic
    @Throws(JSONException::class, IOException::class)
    fun parseEmojis(stream: InputStream): List<Emoji> {
        val json = JSONArray(readStream(stream))
        val emojis: MutableList<Emoji> = ArrayList<Emoji>()

        for (i in 0..<json.length()) {
            val emoji: Emoji? = parseEmoji(json.getJSONObject(i))
            if (emoji != null) {
                emojis.add(emoji)
            }
        }

        return emojis
    }

    @Throws(JSONException::class)
    fun parseEmoji(emoji: JSONObject): Emoji? {
        if (!emoji.has("emoji")) {
            return null
        }

        // The emoji text is encoded to UTF-8 bytes here, and the Emoji constructor decodes those
        // bytes back into the same string.
        val bytes = emoji.getString("emoji").toByteArray(Charset.forName("UTF-8"))

        // A missing description becomes an empty string, but missing aliases or tags make
        // getJSONArray throw JSONException, so one such object aborts the whole parseEmojis call.
        val description = if (emoji.has("description"))
            emoji.getString("description")
        else
            ""

        val aliases: List<String?> = toStringList(emoji.getJSONArray("aliases"))
        val tags: List<String?> = toStringList(emoji.getJSONArray("tags"))
        return Emoji(description, aliases, tags, *bytes)
    }
}
