/*
 * Turns a JSON object of named tracks into TimedRectFTrack lists of normalized rectangles. Each
 * track maps frame numbers "0", "1", ... to [left, top, width, height] in pixels, read in order
 * until some track lacks the next number. Any exception, such as malformed JSON or an fps of 0,
 * yields an empty list.
 */
package com.naver.prismplayer.multiview

import org.json.JSONObject

fun parse(json: String, width: Int, height: Int, fps: Int = 30) = runCatching {
    val frameDurationUs = 1000_000L / fps
    val tracks = ArrayList<TimedRectFTrack>()
    JSONObject(json).also { jsonObject ->
        val it = jsonObject.keys()
        while (it.hasNext()) {
            val name = it.next()
            tracks.add(TimedRectFTrack(name))
        }
    }.also { jsonObject ->
        var timeUs = 0L
        var num = 0
        while (true) {
            val fn = num.toString()
            // Frame n starts at n * (1_000_000 / fps) µs, kept in ms: at 30 fps frame 3 gives
            // 99999 µs, so 99 ms.
            val presentationTime = timeUs / 1000L
            var count = 0
            for (track in tracks) {
                val frameRect = jsonObject.getJSONObject(track.name).optJSONArray(fn) ?: break
                val l = frameRect.getLong(0)
                val t = frameRect.getLong(1)
                val w = frameRect.getLong(2)
                val h = frameRect.getLong(3)
                // Pixels become fractions of the frame: with width 1920, l = 480 and w = 960 give
                // left 0.25 and right 0.75.
                val left = l.toFloat() / width
                val top = t.toFloat() / height
                track.add(TimedRectF(
                    presentationTime,
                    left,
                    top,
                    left + (w.toFloat() / width),
                    top + (h.toFloat() / height)
                ))
                ++count
            }

            if (count != tracks.size) {
                break
            }
            timeUs += frameDurationUs
            ++num
        }
    }

    tracks
}.getOrDefault(emptyList())
