package com.navercorp.android.selective.livecommerceviewer.tools.emojis

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.json.JSONException
import java.io.IOException

/**
 * 이모지 데이터를 관리하고 검색하는 레지스트리 클래스.
 *
 * - 이모지 데이터를 Trie 자료구조로 저장하여 효율적인 검색 제공
 * - 애셋에서 이모지 JSON 데이터를 로드하고 파싱
 * - Trie를 사용하여 주어진 문자열이 이모지인지 빠르게 확인 가능
 *
 * @property ASSET_PATH 이모지 JSON 파일 경로
 * @property tagMap 태그를 키로 하고 해당 태그가 포함된 이모지만 저장하는 데이터 구조 (태그 기반 검색)
 * @property aliasMap 별칭을 키로 하고 해당하는 별칭의 이모지를 저장하는 데이터 구조 (별칭 기반 검색)
 * @property emojiList 로드된 이모지 목록 (Emoji 객체 리스트)
 * @property emojiTrie 이모지를 효율적으로 검색할 수 있는 Trie 구조
 *
 * 사용 예시:
 * ```kotlin
 * // 이모지 Trie를 활용한 빠른 검색
 * val emoji = EmojiRegistry.findEmoji("\uD83D\uDC4D");
 *
 * // 빠른 prefix 검색으로 부분 일치 검색
 * val matchType = EmojiRegistry.matchPrefix("\uD83D".toCharArray());
 * ```
 */
internal object EmojiRegistry {
    private const val ASSET_PATH = "emojis/emojis.json"
    private var emojiTrie: EmojiTrie? = null
    private val tagMap: MutableMap<String?, MutableSet<Emoji?>?> = HashMap<String?, MutableSet<Emoji?>?>()
    private val aliasMap: MutableMap<String?, Emoji> = HashMap<String?, Emoji>()
    private var emojiList: List<Emoji>? = null

    /**
     * Until loading succeeds, findEmoji returns null and matchPrefix returns POSSIBLY, so the text
     * parser finds no emojis at all.
     */
    fun findEmoji(unicode: String?): Emoji? {
        return if (unicode != null && this.emojiTrie != null) emojiTrie!!.find(unicode) else null
    }

    fun matchPrefix(chars: CharArray?): EmojiTrie.MatchType {
        return if (this.emojiTrie != null) emojiTrie!!.match(chars) else EmojiTrie.MatchType.POSSIBLY
    }

    /**
     * Runs once, on first use of the object. If the application context is null at that moment,
     * the registry stays empty and is not retried.
     */
    init {
        try {
            val context = ShoppingLiveViewerSdkManager.applicationContext
            if (context != null) {
                val `is` = context.getAssets().open(ASSET_PATH)

                val emojis = EmojiJsonParser.parseEmojis(`is`)
                this.emojiList = emojis

                for (emoji in emojis) {
                    for (tag in emoji.tags) {
                        var inTags: MutableSet<Emoji?>? = tagMap.get(tag)
                        if (inTags == null) {
                            inTags = HashSet<Emoji?>()
                            tagMap.put(tag, inTags)
                        }
                        inTags.add(emoji)
                    }

                    for (alias in emoji.aliases) {
                        // If two emojis share an alias, the later one in the file wins.
                        aliasMap.put(alias, emoji)
                    }
                }

                this.emojiTrie = EmojiTrie(emojis)
                `is`.close()
            }
        } catch (e: IOException) {
            // A missing asset fails the object's initialization, so the first access throws.
            // Malformed JSON is only printed and leaves the registry empty.
            throw RuntimeException(e)
        } catch (e: JSONException) {
            this.emojiList = null
            this.emojiTrie = null
            e.printStackTrace()
        }
    }
}
