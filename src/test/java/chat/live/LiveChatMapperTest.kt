/*
 * Checks toChatItems. It turns each chat result into a viewer row whose id is the result's second
 * field, and keeps the result, the viewer's user id and the shared long-click handler. A null list
 * gives no rows.
 */
package chat.live

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LiveChatMapperTest {

    @Test
    fun eachChatBecomesARowOfTheViewerAndNoChatsGiveNoRows() {
        val onLongClick = { _: Any -> true }
        val chats = listOf(
            LiveChatResult(1L, 11L, "hello", "NORMAL", "u1", "ann"),
            LiveChatResult(2L, 12L, "price?", "QUESTION", "u2", "bob"),
        )

        val rows = toChatItems(chats, "u2", onLongClick)

        assertEquals(listOf(11L, 12L), rows.map { it.id })
        assertEquals(chats, rows.map { it.result })
        assertTrue(rows.all { it.userId == "u2" && it.onLongClick === onLongClick })
        assertEquals(0, toChatItems(null, "u2", onLongClick).size)
    }
}
