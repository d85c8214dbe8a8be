/*
 * Exercises ChatViewModel's message list and its new-message counters, using minimal RecyclerItem
 * messages that carry only a number. The first test shows that appends keep arrival order, that
 * the list is trimmed from the oldest end to MAX_MESSAGE_COUNT, and that onChatReset empties it.
 * The second shows that a count goes to pendingCount only once per pending batch while chat is
 * hidden, and to visibleCount once chat is visible.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.chat

import android.view.View
import androidx.viewbinding.ViewBinding
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {

    /**
     * The number identifies each message when the list is read back; the binding just wraps the
     * given view.
     */
    private class Message(val no: Int) : RecyclerItem<ViewBinding>(0) {
        override fun inflateBinding(view: View, viewType: Int): ViewBinding = ViewBinding { view }
        override fun onBindItem(holder: ItemViewHolder, binding: ViewBinding, position: Int) = Unit
    }

    private fun messages(range: IntRange) = range.map { Message(it) }

    @Test
    fun messagesAppendInArrivalOrderAndKeepOnlyTheNewestThousand() {
        val chat = ChatViewModel()
        assertFalse(chat.hasMessages())

        chat.addMessages(messages(1..990), pendingAppendParam = false)
        chat.addMessages(messages(991..1010), pendingAppendParam = false)
        // An empty pending batch adds nothing to the list.
        chat.addMessages(emptyList(), pendingAppendParam = true)

        val shown = chat.messages.value!!.map { (it as Message).no }
        assertEquals(ChatViewModel.MAX_MESSAGE_COUNT, shown.size)
        // 1010 messages go in and 1000 are kept: the oldest ten (1 to 10) are dropped, so the list
        // starts at 11.
        assertEquals(11, shown.first())
        assertEquals(1010, shown.last())

        chat.onChatReset()
        // After a reset hasMessages is true even though the list is empty, unlike the fresh view
        // model checked at the start.
        assertTrue(chat.hasMessages())
        assertEquals(0, chat.messages.value!!.size)
    }

    @Test
    fun newMessageCountsGoToTheVisibleListOrOncePerPendingBatch() {
        val chat = ChatViewModel()
        chat.addMessages(messages(1..3), pendingAppendParam = true)
        chat.onNewMessageCount(3)
        chat.onNewMessageCount(4)
        // Only the first count after the pending batch is taken; the later 4 is ignored.
        assertEquals(3, chat.pendingCount.value)
        assertNull(chat.visibleCount.value)

        chat.setChatVisible(true)
        chat.addMessages(messages(4..5), pendingAppendParam = true)
        chat.onNewMessageCount(5)
        assertEquals(5, chat.visibleCount.value)
        // When chat is visible, 5 lands in visibleCount and pendingCount keeps its earlier 3.
        assertEquals(3, chat.pendingCount.value)

        chat.onChatReset()
        chat.setChatVisible(false)
        chat.onNewMessageCount(9)
        // After the reset, with chat hidden and no new pending batch, the count of 9 is not taken.
        assertEquals(3, chat.pendingCount.value)
    }
}
