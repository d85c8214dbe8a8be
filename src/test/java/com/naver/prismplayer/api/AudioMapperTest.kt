/*
 * Checks the two audio response mappers directly on HttpResponse values with no server. The
 * history mapper takes the first content whose isComplete is false and turns its position into
 * milliseconds, so 12.5 becomes 12 500, and it yields 0 when contents is empty. The manifest
 * mapper reads the audioInfo and ail sections and fails on text that is not JSON.
 */
package com.naver.prismplayer.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AudioMapperTest {

    @Test
    fun historyPositionIsTheFirstUnfinishedContentInMilliseconds() {
        val body = """{"contents":[{"isComplete":true,"position":99},{"isComplete":false,"position":12.5}]}"""

        assertEquals(12_500L, HistoryPositionMapper.apply(HttpResponse(body, 200)))
        assertEquals(0L, HistoryPositionMapper.apply(HttpResponse("""{"contents":[]}""", 200)))
    }

    @Test
    fun manifestReadsItsSectionsAndFailsOnBadText() {
        val manifest = ManifestMapper.apply(
            HttpResponse("""{"audioInfo":{"url":"https://a/1.m4a","kbps":128,"codec":"aac"},"ail":{"q":"high","du":1000}}""", 200)
        )

        assertEquals(128, manifest.audioInfo?.kbps)
        assertEquals(1000L, manifest.ail?.du)
        assertTrue(runCatching { ManifestMapper.apply(HttpResponse("<html>", 200)) }.isFailure)
    }
}
