/*
 * Scans text for emojis known to EmojiRegistry, and builds counting, splitting and removal on that
 * scan. findCandidateEnd extends a prefix while the trie still allows a match and keeps the
 * longest exact hit. findNextCandidate moves the start forward until such a hit resolves to an
 * Emoji. findAllCandidates chains these scans, starting each one at the previous candidate's end.
 * If the registry has no trie, matchPrefix always answers POSSIBLY, so no exact end and no
 * candidate is ever found.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.emojis

/**
 * 텍스트 문자열에서 이모지를 파싱하고 처리하기 위한 객체.
 *
 * EmojiTextParser는 다음과 같은 기능을 제공합니다:
 * - 문자열에서 이모지 후보를 찾아 반환
 * - 이모지만으로 구성된 문자열 판별
 * - 텍스트에서 이모지 제거
 * - 문자열에서 이모지 대체
 *
 * 이모지는 텍스트에서 특정 문자 시퀀스 또는 variation selector와 함께 나타날 수 있으며,
 * Trie 구조를 활용하여 이들을 효과적으로 감지합니다.
 *
 * @see UnicodeCandidate 이모지 후보를 나타내는 데이터 클래스
 * @see EmojiReplacer 이모지를 대체하기 위한 인터페이스
 * @see EmptyEmojiReplacer 이모지를 제거하는 기본 구현체
 */
internal object EmojiTextParser {
    private fun findNextCandidate(cs: CharArray, start: Int): UnicodeCandidate? {
        for (i in start..<cs.size) {
            val endFirst: Int = findCandidateEnd(cs, i)

            if (endFirst != -1) {
                val emoji: Emoji? = EmojiRegistry.findEmoji(String(cs, i, endFirst - i))
                if (emoji != null) {
                    // The two chars after the emoji are always passed as selector text;
                    // VariationSelector.fromString decides whether they count, and only then does
                    // the candidate's end grow by 2.
                    val selector: String? =
                        if (endFirst + 2 <= cs.size) String(cs, endFirst, 2) else null
                    return UnicodeCandidate(emoji, selector, i)
                }
            }
        }

        return null
    }

    private fun findCandidateEnd(cs: CharArray, start: Int): Int {
        var bestMatch: Int = -1
        // The range includes cs.size because i is an exclusive end. For example, with a two-char
        // emoji at start 0 in a three-char array and no longer emoji sharing that prefix, [0,1) is
        // POSSIBLY, [0,2) is EXACTLY and [0,3) is IMPOSSIBLE, so 2 is returned.
        for (i in start + 1..cs.size) {
            val result: EmojiTrie.MatchType = EmojiRegistry.matchPrefix(cs.copyOfRange(start, i))
            if (result.isExact) {
                bestMatch = i
            } else if (result.isImpossible) {
                break
            }
        }
        return bestMatch
    }

    private fun findAllCandidates(s: String): MutableList<UnicodeCandidate> {
        val cs: CharArray = s.toCharArray()
        val candidates: MutableList<UnicodeCandidate> =
            ArrayList<UnicodeCandidate>()
        var candidate: UnicodeCandidate? = findNextCandidate(cs, 0)

        while (candidate != null) {
            candidates.add(candidate)
            candidate = findNextCandidate(cs, candidate.end)
        }

        return candidates
    }

    private fun replaceEmojis(input: String, replacer: EmojiReplacer): String {
        val result = StringBuilder()
        var index = 0

        for (candidate in findAllCandidates(input)) {
            result.append(input, index, candidate.start)
            result.append(replacer.replace(candidate))
            // Moving index to the candidate's end also skips a recognized selector, so the
            // selector is dropped together with the emoji.
            index = candidate!!.end
        }

        result.append(input.substring(index))
        return result.toString()
    }

    fun countEmojis(input: String): Int {
        return findAllCandidates(input).size
    }

    fun splitGraphemes(input: String): java.util.ArrayList<String?> {
        val out: java.util.ArrayList<String?> =
            java.util.ArrayList<String?>()
        var cursor = 0

        for (candidate in findAllCandidates(input)) {
            val pre = input.substring(cursor, candidate!!.start)
            // Plain text between emojis is split per UTF-16 char, so a surrogate pair that is not
            // in the registry becomes two separate entries.
            if (!pre.isEmpty() && containsText(pre)) {
                for (i in 0..<pre.length) {
                    out.add(pre[i].toString())
                }
            }

            // The registry's unicode is added rather than the matched slice, so a variation
            // selector consumed by the candidate does not appear in the output.
            out.add(candidate.emoji.unicode)

            cursor = candidate.end
        }

        val tail = input.substring(cursor)
        if (!tail.isEmpty() && containsText(tail)) {
            for (i in 0..<tail.length) {
                out.add(tail[i].toString())
            }
        }

        return out
    }

    fun removeEmojis(str: String): String {
        return replaceEmojis(str, EmptyEmojiReplacer())
    }

    private fun isOnlyEmoji(s: String): Boolean {
        return removeEmojis(s).isEmpty()
    }

    private fun containsText(s: String): Boolean {
        return !isOnlyEmoji(s)
    }

    class UnicodeCandidate(val emoji: Emoji, selectorText: String?, val start: Int) {
        private val selector: VariationSelector? =
            VariationSelector.Companion.fromString(selectorText)

        private fun endOfEmoji(): Int {
            return start + emoji.unicode.length
        }

        /**
         * end is exclusive: start plus the emoji's UTF-16 length, plus 2 when the two following
         * chars parsed as a selector.
         */
        val end: Int
            get() = endOfEmoji() + (if (selector != null) 2 else 0)
    }

    interface EmojiReplacer {
        fun replace(unicodeCandidate: UnicodeCandidate): String
    }

    private class EmptyEmojiReplacer : EmojiReplacer {
        override fun replace(unicodeCandidate: UnicodeCandidate): String {
            return ""
        }
    }
}
