/*
 * Holds chat screen state as LiveData: the list of recycler items, a scroll-to-bottom event, a
 * visible count, a pending count and a chat visibility flag. addMessages copies the current items
 * and then the new ones into a fresh BoundedList built with MAX_MESSAGE_COUNT, and stores whether
 * the next count report should become a pending count. onNewMessageCount then sends each count to
 * visibleCount while chat is visible; otherwise it sends one count to pendingCount when that flag
 * is set. onChatReset clears both the flag and the list.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.chat

import analytics.AnalyticsEvent
import analytics.ClickArea
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import collection.BoundedList
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem

/**
 * 채팅 createdAt 상관없이, 그저 화면에 그리기 위한 역할
 * 따라서 createdAt 이 낮은 채팅이 새롭게 들어와도 messages 최하단에 추가됨
 */
class ChatViewModel {

    companion object {
        val TAG: String = ChatViewModel::class.java.simpleName
        const val MAX_MESSAGE_COUNT = 1000
    }

    /**
     * Set by addMessages and used by onNewMessageCount. While chat is hidden, only the first count
     * after a flagged append becomes the pending count. The flag is then reset, and onChatReset
     * also clears it.
     */
    private var pendingAppend: Boolean = false

    private val messagesMutable = MutableLiveData<BoundedList<RecyclerItem<*>>>()
    val messages: LiveData<BoundedList<RecyclerItem<*>>> = messagesMutable
    /**
     * Also true after clearMessages stores an empty list, so this reports that a list was set, not
     * that it holds items.
     */
    fun hasMessages(): Boolean {
        return messagesMutable.value != null
    }
    private fun setMessages(value: BoundedList<RecyclerItem<*>>) {
        messagesMutable.value = value
    }
    fun clearMessages() {
        setMessages(BoundedList())
    }
    /**
     * An empty input returns before pendingAppend changes. Otherwise a new list is built, never
     * the old one mutated. Old items go first, so new items always land at the bottom in arrival
     * order.
     */
    fun addMessages(value: List<RecyclerItem<*>>, pendingAppendParam: Boolean) {
        if (value.isEmpty()) return
        this.pendingAppend = pendingAppendParam
        val old = messagesMutable.value ?: ArrayList()
        val merged = BoundedList<RecyclerItem<*>>(MAX_MESSAGE_COUNT)
        merged.addAll(old)
        merged.addAll(value)
        setMessages(merged)
    }

    /**
     * A MediatorLiveData with no sources, used only as a settable event. Each request sets Unit
     * again, so every call notifies observers.
     */
    private val scrollToBottomEventMutable = MediatorLiveData<Unit>()
    val scrollToBottomEvent: LiveData<Unit> = scrollToBottomEventMutable
    fun requestScrollToBottom() {
        scrollToBottomEventMutable.setValue(Unit)
    }

    private val visibleCountMutable = MutableLiveData<Int>()
    val visibleCount: LiveData<Int> = visibleCountMutable
    private fun setVisibleCount(value: Int) {
        visibleCountMutable.setValue(value)
    }

    private val pendingCountMutable = MutableLiveData<Int>()
    val pendingCount: LiveData<Int> = pendingCountMutable
    private fun setPendingCount(value: Int) {
        pendingCountMutable.setValue(value)
    }

    private val chatVisibleMutable = MutableLiveData<Boolean>()
    fun isChatVisible(): Boolean {
        return chatVisibleMutable.value.isTrue()
    }
    /**
     * Observers see only real changes. isChatVisible reads the raw value instead, so it reflects
     * repeated sets too.
     */
    val chatVisible: LiveData<Boolean> = chatVisibleMutable.distinctUntilChanged()
    fun setChatVisible(visible: Boolean) {
        chatVisibleMutable.setValue(visible)
    }

    fun onChatReset() {
        pendingAppend = false
        clearMessages()
    }
    /**
     * Example: chat hidden, pendingAppend true, count 12 gives pendingCount 12 and clears the
     * flag. A second report of 15 is dropped until another flagged append.
     */
    fun onNewMessageCount(itemCount: Int) {
        if (isChatVisible()) {
            setVisibleCount(itemCount)
            return
        }
        if (pendingAppend) {
            setPendingCount(itemCount)
            pendingAppend = false
        }
    }
    fun onRollDownClick() {
        ClickLogger.logClick(ClickArea.LIVE_ROLL_DOWN_CHAT, AnalyticsEvent.LIVE_LIVE_REPLAY_ROLL_DOWN_CHAT)
        requestScrollToBottom()
    }
}
