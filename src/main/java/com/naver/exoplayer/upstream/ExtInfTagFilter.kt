package com.naver.exoplayer.upstream

internal class ExtInfTagFilter(
    private val exclusiveTags: Array<String>
) : Transformer<String> {

    override fun filter(data: String): String {
        // Playlists without an #EXTINF segment entry are returned untouched, so tag removal only
        // runs on media playlists.
        if (!data.contains(EXT_INF_TAG)) {
            return data
        }

        var filteredContent = data
        exclusiveTags.forEach { tag ->
            filteredContent = removeTagLine(filteredContent, tag)
        }
        return filteredContent
    }

    /**
     * 주어진 문자열에서 지정된 태그가 포함된 줄을 제거합니다.
     *
     * @param data Transformer 에서 들어오는 sublist data
     * @param tag 제거할 태그
     * @return 제거 작업이 적용된 String
     */
    private fun removeTagLine(data: String, tag: String): String {
        var filteredContent = data
        val tagIndexStart = filteredContent.indexOf(tag)
        if (tagIndexStart != -1) {
            // Only the first occurrence of the tag is removed, together with its trailing newline;
            // a tag on the last line with no newline after it is kept as is.
            val tagIndexEnd = filteredContent.indexOf("\n", tagIndexStart, ignoreCase = true)
            if (tagIndexEnd != -1) {
                filteredContent = filteredContent.removeRange(tagIndexStart, tagIndexEnd + 1)
            }
        }

        return filteredContent
    }

    companion object {
        private const val EXT_INF_TAG = "#EXTINF"
    }
}
