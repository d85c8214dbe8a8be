/*
 * Checks the metadata parsing helpers: parseTracks turns a JSON array into tracks of components
 * with timed events, parseEventTime picks one of four time kinds, and parseColor reads color
 * strings. The first test builds a MetaPlatformMetadata from a parsed component. The second test
 * checks which playback times each kind of event time contains, including both edges of each
 * window.
 */
package com.naver.prismplayer.metadata

import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaParserTest {

    /**
     * Builds one event with a single region; its bgColor has no '#' and its alpha is 0.5, so the
     * test also covers color parsing inside regions.
     */
    private fun event(id: String, method: String) =
        """{"eventId":"$id","criteria":"c","method":$method,
            "regions":[{"position":{"x":0.5,"y":0.25},"color":{"bgColor":"FF0000FF","alpha":0.5}}]}"""

    @Test
    fun tracksParseIntoComponentsAndBadEntriesAreSkipped() {
        // A component missing its fields, a track with no trackId, and a bare number are all
        // skipped, which leaves one track holding one component.
        val tracks = parseTracks(
            JSONArray(
                """[{"trackId":"t","trackType":"overlay","components":[
                     {"componentId":"c1","componentType":"banner","serviceId":"s","version":"1","visible":true,
                      "events":[${event("e1", """{"range":{"startTime":1000,"endTime":4000}}""")},
                                ${event("e2", """{"unknown":{}}""")}]},
                     {"componentId":"broken"}]},
                   {"trackType":"no id"}, 3]"""
            )
        )

        val component = tracks.single().components.single()
        val entry = MetaPlatformMetadata(component)
        // Event e2 has an unknown method that yields no time, so only e1 survives.
        val event = entry.events.single()
        val region = event.regions.single()
        // The type prefixes the package name to the componentId, and no bytes are attached.
        assertEquals("com.naver.prismplayer.metadata.c1", entry.type)
        assertNull(entry.bytes)
        // A range is stored as a start and a length: 4000 - 1000 = 3000.
        assertEquals(MetaEventTime(MetaEventTimeType.RANGE, 1000, 3000), event.time)
        assertEquals(0.5f, region.position.x)
        assertEquals(Color.parseColor("#FF0000FF"), region.color)
        assertEquals(0.5f, region.alpha)
    }

    @Test
    fun eventTimesMatchByType() {
        val point = parseEventTime(JSONObject("""{"point":{"pointTime":500}}"""))!!
        val range = MetaEventTime(MetaEventTimeType.RANGE, 1000, 3000)
        val periodic = parseEventTime(JSONObject("""{"periodic":{"intervalTime":10000,"exposureTime":3000}}"""))!!
        val table = parseEventTime(JSONObject("""{"timeTable":[{"startTime":100,"exposureTime":50},{"startTime":900,"exposureTime":10}]}"""))!!

        // A point time matches from its moment onward with no end, so 499 is outside and 100000 is
        // inside.
        assertFalse(point.contains(499))
        assertTrue(point.contains(100_000))
        // The end of a range is inclusive: 1000 + 3000 = 4000 is inside, and 4001 is not.
        assertTrue(range.contains(4000))
        assertFalse(range.contains(4001))
        // 23000 lies 3000 into its 10000 cycle, at the edge of the 3000 exposure, and matches;
        // 24000 lies 4000 in and does not.
        assertTrue(periodic.contains(23_000))
        assertFalse(periodic.contains(24_000))
        // A periodic time built with 0 as its first value matches nothing, not even 5.
        assertFalse(MetaEventTime(MetaEventTimeType.PERIODIC, 0, 10).contains(5))
        // 905 falls inside the second window, 900 to 910; 200 is past the end of the first, 100 to
        // 150.
        assertTrue(table.contains(905))
        assertFalse(table.contains(200))
        // An object with no known key gives null.
        assertNull(parseEventTime(JSONObject("{}")))
    }

    @Test
    fun colorsTakeAMissingHashAndFallBackToTransparent() {
        // A missing '#' is added, and eight digits are read as ARGB.
        assertEquals(Color.parseColor("#80FF0000"), "80FF0000".parseColor())
        assertEquals(Color.RED, "#FF0000".parseColor())
        // Unparsable text and null both fall back to transparent.
        assertEquals(Color.TRANSPARENT, "red-ish".parseColor())
        assertEquals(Color.TRANSPARENT, null.parseColor())
    }
}
