package com.navercorp.android.selective.livecommerceviewer.tools.emojis

/**
 * 이모지 데이터를 효율적으로 관리하고 검색하기 위한 Trie 자료구조를 구현한 클래스
 * Trie 구조를 활용하여 유니코드 이모지를 빠르게 검색하고 매칭할 수 있음
 *
 * 프로젝트에서 사용된 사례:
 * - EmojiRegistry에서 이모지 검색을 위해 사용
 * - EmojiTextParser에서 텍스트 내 이모지 처리를 위해 EmojiRegistry를 통해 사용
 */
internal class EmojiTrie(emojis: Collection<Emoji>) {
    private val root = TrieNode()

    /**
     * Keys are UTF-16 chars, so an emoji made of a surrogate pair takes two levels.
     */
    init {
        for (emoji in emojis) {
            var node: TrieNode? = this.root
            val cs = emoji.unicode.toCharArray()

            for (c in cs) {
                if (node != null) {
                    if (node.hasChild(c).not()) {
                        node.addChild(c)
                    }

                    node = node.getChild(c)
                }
            }
            // If two entries have the same characters, the later one replaces the earlier at this
            // node.
            node?.run { this.emoji = emoji }
        }
    }

    /**
     * Returns null both when the path is missing and when it ends on a node that is only a prefix
     * of longer emojis.
     */
    fun find(unicode: String): Emoji? {
        var node: TrieNode? = this.root

        val cs = unicode.toCharArray()
        for (c in cs) {
            if (node != null) {
                if (node.hasChild(c)) {
                    node = node.getChild(c)
                } else {
                    return null
                }
            }
        }

        return node?.emoji
    }

    /**
     * 입력된 문자 배열이 Trie에 존재하는 이모지와 매칭되는지 확인함.
     *
     * 주어진 문자 배열을 기준으로 Trie 구조에서 완전 매칭, 부분 매칭, 또는 불가능 여부를 판단하여
     * 일치 상태를 반환
     *
     * @param chars Trie의 한 문자씩 탐색시키며 매칭을 확인할 문자 배열
     * @return 입력 문자열에 대한 매칭 상태 [MatchType]
     */
    fun match(chars: CharArray?): MatchType {
        if (chars == null) return MatchType.POSSIBLY
        var node: TrieNode? = root
        for (c in chars) {
            if (node != null) {
                if (!node.hasChild(c)) {
                    return MatchType.IMPOSSIBLE
                }
                node = node.getChild(c)
            }
        }
        // EXACTLY is returned even when longer emojis continue from this node, so callers must
        // keep extending to find the longest match.
        return if (node?.emoji != null) {
            MatchType.EXACTLY
        } else {
            MatchType.POSSIBLY
        }
    }

    private inner class TrieNode {
        var emoji: Emoji? = null
        private val children = HashMap<Char, TrieNode>()
        fun addChild(c: Char) {
            // Replaces any existing child and its subtree, which is why init checks hasChild
            // first.
            children[c] = TrieNode()
        }

        fun getChild(c: Char): TrieNode? = children[c]
        fun hasChild(c: Char): Boolean = children.containsKey(c)
    }

    /**
     * 이모지 매칭 상태를 나타내는 열거형.
     *
     * @property EXACTLY 입력된 문자열이 Trie에 저장된 이모지와 완벽하게 일치
     * @property POSSIBLY 입력된 문자열이 Trie의 일부와 부분적으로 일치
     * @property IMPOSSIBLE 입력된 문자열이 Trie에 존재하지 않기 때문에 매칭 불가능
     */
    enum class MatchType {
        EXACTLY,
        POSSIBLY,
        IMPOSSIBLE;

        val isExact: Boolean
            get() = this == EXACTLY

        val isImpossible: Boolean
            get() = this == IMPOSSIBLE
    }
}
