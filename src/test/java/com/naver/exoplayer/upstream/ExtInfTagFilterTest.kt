/*
 * Checks that the tag filter removes lines starting with a listed tag from a media playlist, and
 * returns a multivariant playlist (one with #EXT-X-STREAM-INF variants) unchanged even when it
 * carries that tag.
 */
package com.naver.exoplayer.upstream

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtInfTagFilterTest {
    private val filter = ExtInfTagFilter(arrayOf("#EXT-X-PROGRAM-DATE-TIME"))

    @Test
    fun removesListedTagLinesFromMediaPlaylists() {
        val playlist = "#EXTM3U\n#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:00Z\n#EXTINF:2.0,\nseg0.ts\n"

        assertEquals("#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n", filter.filter(playlist))
    }

    @Test
    fun leavesMultivariantPlaylistsAlone() {
        val master = "#EXTM3U\n#EXT-X-PROGRAM-DATE-TIME:x\n#EXT-X-STREAM-INF:BANDWIDTH=1\nv.m3u8\n"

        assertEquals(master, filter.filter(master))
    }
}
