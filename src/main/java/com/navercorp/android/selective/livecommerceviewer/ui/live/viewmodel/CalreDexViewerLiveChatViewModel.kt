/*
 * Runs the chat area of a live page. It loads chat messages from REST responses, socket pushes and
 * polls and merges them into one shared list helper. It sends viewer chats or manager notices, and
 * it reports chats. Each derived visibility state is a MediatorLiveData that is worked out again
 * whenever one of its base-class page or broadcast sources changes, and distinctUntilChanged keeps
 * repeated values from reaching observers. The request, send and insert paths share three pieces
 * of state: the cursor chatListNext, the draft writeContents and the entrance-animation flag.
 * Deselecting the page in onReadyChanged resets this per-live state, so the next live starts
 * clean.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import collection.BoundedList
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ProductStatus
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveNotice
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getRandomColor
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPositive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.naver.prismplayer.utils.nullIfEmpty
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.tools.preference.ViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.chat.ChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.chat.DurationRewardViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.snackbar.ShoppingLiveCommonSnackBar
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.NoticeChatItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.SystemChatItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.UserChatItem
import fenviria.viewer.ChatDataStore
import error.RetrofitError
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import shopping.live.result.CalreDexExtraResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import chat.live.ChatListResponse
import chat.live.LiveChatResult
import chat.live.toChatItems
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger
import logging.ShoppingLiveViewerLogger
import analytics.AnalyticsEvent
import app.live.session.CalreDexViewerSessionIoNoticeResult as NoticeInfo
import app.live.session.NoticeType
import resources.R
import app.url.ServiceUrls

/**
 * Also a lifecycle observer. onStop only marks the page as stopped, and onStart, after such a
 * stop, scrolls to the bottom and reloads the chats. The dataStore receives the collapsed, notice
 * and input-visibility state set here.
 */
internal class CalreDexViewerLiveChatViewModel(
    override val dataStore: ChatDataStore
) : CalreDexViewerLiveBaseViewModel(),
    DefaultLifecycleObserver {

    companion object {
        private val TAG: String = CalreDexViewerLiveChatViewModel::class.java.simpleName
    }

    /**
     * Created on first access, which is the initialization of chatItems just below. The helper
     * therefore exists before init runs and wires sources onto its LiveData.
     */
    internal val chatListViewModelHelper: ChatViewModel by lazy { ChatViewModel() }

    val chatItems: LiveData<BoundedList<RecyclerItem<*>>> = chatListViewModelHelper.messages
    /**
     * The cast takes for granted that the helper's event is a MediatorLiveData at runtime.
     * initScrollToMostBottom needs this so it can add a source to it.
     */
    @Suppress("UNCHECKED_CAST")
    val scrollToMostBottom: MediatorLiveData<Unit> =
        chatListViewModelHelper.scrollToBottomEvent as MediatorLiveData<Unit>
    val smoothScrollToMostBottom: LiveData<Int> = chatListViewModelHelper.pendingCount
    val forceScrollToMostBottom: LiveData<Int> = chatListViewModelHelper.visibleCount
    val isRecentChatVisible: LiveData<Boolean> = chatListViewModelHelper.chatVisible

    /**
     * Worked out again from pageActiveLive and enabledFlagData in initChatShadowVisible. Only the
     * distinct wrapper is exposed.
     */
    private val mutableChatShadowVisible = MediatorLiveData<Boolean>()
    val isChatShadowVisible: LiveData<Boolean> = mutableChatShadowVisible.distinctUntilChanged()

    private val mutableStartEntranceAnim = MutableLiveData<Int>()
    val startEntranceAnim: LiveData<Int> = mutableStartEntranceAnim

    private val mutablePrepareEntranceAnim = MutableLiveData<Unit>()
    val prepareEntranceAnim: LiveData<Unit> = mutablePrepareEntranceAnim

    /**
     * Set in initStartChatVisible whenever the broadcast state or broadcastLive changes.
     */
    private val mutableStartChatVisible = MediatorLiveData<Boolean>()
    val isStartChatVisible: LiveData<Boolean> = mutableStartChatVisible.distinctUntilChanged()

    /**
     * Set in initChatVisible from the page, broadcast state and broadcastLive sources. All three
     * must agree, as in shouldShowChat.
     */
    private val mutableChatVisible = MediatorLiveData<Boolean>()
    val isChatVisible: LiveData<Boolean> = mutableChatVisible.distinctUntilChanged()

    /**
     * One-off event that carries the chat chosen for the report dialog. Its value is kept after it
     * is observed.
     */
    private val mutableShowReportChatDialog = MutableLiveData<LiveChatResult>()
    val showReportChatDialog: LiveData<LiveChatResult> = mutableShowReportChatDialog

    /**
     * True while the chat input is open. initQuestionToggled and initDeleteNoticeVisible also use
     * it as a source.
     */
    private val mutableStartWriteChat = MutableLiveData<Boolean>()
    val startWriteChat: LiveData<Boolean> = mutableStartWriteChat

    /** Whether the viewer writes a chat (the chat input and its keyboard are up). */
    val isUsedLiveChatInput: LiveData<Boolean> get() = startWriteChat

    /**
     * A null value, before anything has been set, counts as closed.
     */
    fun isLiveChatInputVisible(): Boolean = startWriteChat.value == true

    private val mutableClearWriteContents = MutableLiveData<Unit>()
    val clearWriteContents: LiveData<Unit> = mutableClearWriteContents

    /**
     * Whether the next viewer chat is sent as "QUESTION" rather than "CHATTING". See
     * onClickSendChat.
     */
    private val mutableIsQuestionToggled = MediatorLiveData<Boolean>()
    val isQuestionToggled: LiveData<Boolean> = mutableIsQuestionToggled.distinctUntilChanged()

    /**
     * When true, the next manager notice is created as FIXED_CHAT instead of CHAT.
     */
    private val mutableIsNoticePinSelected = MutableLiveData<Boolean>()
    val isNoticePinSelected: LiveData<Boolean> = mutableIsNoticePinSelected.distinctUntilChanged()

    private val mutableIsDeleteNoticeVisible = MediatorLiveData<Boolean>()
    val isDeleteNoticeVisible: LiveData<Boolean> = mutableIsDeleteNoticeVisible.distinctUntilChanged()

    /**
     * Holds the id of the notice that the confirm dialog is about. The deletion itself waits for
     * onConfirmDeleteNotice.
     */
    private val mutableShowDeleteNoticeDialog = MutableLiveData<Long>()
    val showDeleteNoticeDialog: LiveData<Long> = mutableShowDeleteNoticeDialog

    /**
     * Gate for the delete-notice button. shouldShowDeleteNotice needs it to be exactly true, so
     * null hides the button.
     */
    private val mutableIsFixedNoticeAnimFinished = MutableLiveData<Boolean>()

    /**
     * Forced to false for external viewers in setManager, whatever the server grants.
     */
    private val mutableIsManager = MutableLiveData<Boolean>()
    val isManager: LiveData<Boolean> = mutableIsManager.distinctUntilChanged()

    /**
     * Paging cursor sent with each chat-list request. It starts at 0, is reset to 0 on deselect,
     * and is replaced only when a response carries a non-null next.
     */
    private var chatListNext: Long = 0

    /**
     * Lets onStart tell a return from the background apart from the first start, which does no
     * reload.
     */
    private var isStopped = false

    private var requestExternalRenewAccessTokenOnlyOneHelper: OneShotAction<Unit>? = null

    /**
     * Current draft text, pushed in by onWriteContentsChanged. Sending reads this field, not the
     * view.
     */
    private var writeContents = ""

    /**
     * Makes the question guide toast appear once per live. Reset on deselect.
     */
    private var isQuestionToggledOnce = false

    /**
     * True until the first chat insertion after a reset has started the entrance animation, or
     * until a load shows there is nothing to animate.
     */
    private var isShowChatEntranceAnim = true

    /**
     * Keywords of promotions that are in progress. A chat containing any of them as a substring
     * triggers the promotion snackbars.
     */
    private val promotionKeywordList = ArrayList<String>()

    private val rewardChatNoticeHelper = DurationRewardViewModel(broadcastStateData, extraResultData)

    val showRewardChatNotice: LiveData<String>
        get() = rewardChatNoticeHelper.rewardText

    /**
     * Wires each derived MediatorLiveData to its sources, so all of them follow the base state
     * from the time the view model is created.
     */
    init {
        bindView()
        initStartChatVisible()
        initChatVisible()
        initScrollToMostBottom()
        initChatShadowVisible()
        initQuestionToggled()
        initDeleteNoticeVisible()
    }

    // Adds a system message when the broadcast switches between on-air and stand-by
    private fun addStatusChangedSystemMessage() {
        // Example: previous status on-air and current standby adds the standby message. Standby to
        // on-air adds the on-air message. Any other pair, or a null previous status, adds nothing.
        val previousStatus = dataStore.previousStatus
        val isChangedToStandBy = previousStatus?.isOnAir == true && broadcastState?.isStandby == true
        val isChangedToOnAir = previousStatus?.isStandby == true && broadcastState?.isOnAir == true
        val message = when {
            isChangedToStandBy -> ResourceUtils.getString(R.string.shopping_live_chat_status_standby)
            isChangedToOnAir -> ResourceUtils.getString(R.string.shopping_live_chat_status_on_air)
            else -> null
        }
        if (message != null) {
            chatListViewModelHelper.addMessages(listOf(SystemChatItem(message)), true)
        }
    }

    // Returns only the user chats that are not already shown, without duplicates
    private fun mergeUserChatItems(newItems: List<UserChatItem>): List<RecyclerItem<*>> {
        // Example: shown commentNos 1 and 2 with new ones 2 and 3. distinctBy keeps the first of
        // each key, which is the old item for 2, and minus then drops the old items, leaving only
        // 3. A new item whose commentNo equals an old one, null included, is dropped.
        val oldItems = chatListViewModelHelper.messages.value?.filterIsInstance<UserChatItem>() ?: ArrayList()
        return (oldItems + newItems)
            .distinctBy { it.result.commentNo }
            .minus(oldItems.toSet())
            .toList()
    }

    private fun updateChatList(response: ChatListResponse?) {
        // A response without next keeps the current cursor, so the following request asks from the
        // same point.
        response?.next?.let { chatListNext = it }
        val chats = response?.chats
        val userResultUserId = ShoppingLiveViewerSdkConfigsManager.getUserResultUserId()
        // The callback attached to each item is what opens the report dialog on a long press of
        // that chat.
        val items = mergeUserChatItems(
            toChatItems(chats, userResultUserId ?: "") { item ->
                showReportChatDialogIfNeeded((item as? UserChatItem)?.result)
            }
        )
        // Chats are filtered through mergeUserChatItems, so a chat already delivered by socket,
        // poll or local send is not shown twice.
        chatListViewModelHelper.addMessages(items, false)
    }

    /**
     * The failed chat is shown first. The agreement manager then gets a retry that sends the same
     * contents and comment type again.
     */
    private fun onCreateChatFailed(error: RetrofitError, contents: String, commentType: String) {
        addFailedChat(error, contents, commentType)
        agreementManager.handleErrorWithRetry(error) {
            requestCreateChat(contents, commentType)
        }
    }

    /**
     * The server's message is used only when the error has a positive code. Otherwise: a timeout
     * gives the timeout text, an available network gives the temporary-error text, and anything
     * else gives the network-error text.
     */
    private fun onCreateLiveNoticeFailed(error: RetrofitError) {
        val message = when {
            error.hasPositiveErrorCode() -> error.message
            error.isTimeout() -> ResourceUtils.getString(R.string.shopping_live_error_timeout)
            !NetworkCallbackHelper.isNetworkUnavailable() -> ResourceUtils.getString(R.string.shopping_live_error_temporary)
            else -> ResourceUtils.getString(R.string.shopping_live_error_network)
        }
        showToast(ToastMessage(message = message, iconResId = R.drawable.shopping_live_ic_error, displayType = 9))
    }

    /**
     * Same order as for a failed notice creation, but without the server-message case.
     */
    private fun onDeleteLiveNoticeFailed(error: RetrofitError) {
        val message = when {
            error.isTimeout() -> ResourceUtils.getString(R.string.shopping_live_error_timeout)
            !NetworkCallbackHelper.isNetworkUnavailable() -> ResourceUtils.getString(R.string.shopping_live_error_temporary)
            else -> ResourceUtils.getString(R.string.shopping_live_error_network)
        }
        showToast(ToastMessage(message = message, iconResId = R.drawable.shopping_live_ic_error))
    }

    /**
     * Both sources rerun the same check, so a change in either recomputes the shadow from the
     * current values.
     */
    private fun initChatShadowVisible() {
        mutableChatShadowVisible.addSource(pageActiveLive) { setChatShadowVisible(shouldShowChatShadow()) }
        mutableChatShadowVisible.addSource(enabledFlagData) { setChatShadowVisible(shouldShowChatShadow()) }
    }

    private fun onReportChatFailed(error: RetrofitError, commentNo: Long) {
        showToast(ToastMessage.createErrorMessage())
        agreementManager.handleErrorWithRetry(error) {
            requestReportChat(commentNo)
        }
    }

    /**
     * The result is returned to the chat item. Report must be enabled and the chat must not be the
     * viewer's own. Either reporting needs no login or no login is required right now.
     */
    private fun showReportChatDialogIfNeeded(result: LiveChatResult?): Boolean {
        val uiConfigsManager = ShoppingLiveViewerSdkUiConfigsManager
        if (uiConfigsManager.isChatReportEnable() && result != null &&
            !result.matchesIdNo(ShoppingLiveViewerSdkConfigsManager.getUserResultUserId()) &&
            (!uiConfigsManager.isChatReportNeedToLogin() || !isLoginRequired())
        ) {
            // While the write screen is open it is closed instead and no report dialog opens, so
            // the long-press is used up by the close.
            if (closeWriteChatIfNeeded()) {
                return false
            }
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_CHAT_REPORT)
            requestShowReportChatDialog(result)
            return true
        }
        return false
    }

    /**
     * Any of the three sources changing rechecks all conditions in shouldShowChat.
     */
    private fun initChatVisible() {
        mutableChatVisible.addSource(pageActiveLive) { setChatVisible(shouldShowChat()) }
        mutableChatVisible.addSource(broadcastStateData) { setChatVisible(shouldShowChat()) }
        mutableChatVisible.addSource(broadcastLive) { setChatVisible(shouldShowChat()) }
    }

    private fun onCreateChatSucceeded(chat: LiveChatResult, contents: String) {
        // A chat with no server commentNo gets the current time as its key, so mergeUserChatItems
        // still has something to deduplicate on.
        val commentNo: Long = chat.commentNo ?: System.currentTimeMillis()
        val configsManager = ShoppingLiveViewerSdkConfigsManager
        // The sent text and the viewer's own id and nickname replace the response's fields, so the
        // local item shows exactly what was typed.
        val myChat = chat.copy(
            commentNo = commentNo,
            message = contents,
            idNo = configsManager.getUserResultUserId(),
            nickname = configsManager.userResult?.validNickName
        )
        val item = UserChatItem(myChat, configsManager.getUserResultUserId() ?: "") {
            showReportChatDialogIfNeeded(myChat)
        }
        // Merged like polled chats, so a copy of this chat that has already arrived is not added
        // again.
        chatListViewModelHelper.addMessages(mergeUserChatItems(listOf(item)), true)
        ViewerPreference.saveChatWrittenLiveId(liveId)
        // Gets the sent contents as a parameter because writeContents has been cleared by the time
        // this success arrives.
        showPromotionKeywordSnackBarIfNeeded(contents)
        clearRenewAccessTokenHelper()
    }

    private fun shouldShowChat(): Boolean {
        return broadcastState?.isStandbyOrLive == true &&
            pageActiveLive.value.isTrue() &&
            broadcastStarted
    }

    private fun onLiveChatListLoaded(response: ChatListResponse) {
        // A null or empty chat list counts as having no chats.
        val hasChats = response.chats?.size.isPositive()
        // Only the first load with chats prepares the animation. An empty first load switches the
        // animation off, so later insertions go to the new-message count instead.
        if (isShowChatEntranceAnim && hasChats) {
            notifyPrepareEntranceAnim()
        } else {
            isShowChatEntranceAnim = false
        }
        updateChatList(response)
    }

    private fun onReportChatSucceeded() {
        showToast(
            ToastMessage(
                message = ResourceUtils.getString(R.string.shopping_live_chat_report_complete),
                iconResId = R.drawable.shopping_live_ic_check
            )
        )
        clearRenewAccessTokenHelper()
    }

    private fun requestCreateChat(contents: String, commentType: String) {
        val status = liveInfo?.status?.toString()
        // Without a status nothing is sent and no failed chat is shown; only an error log is
        // written.
        if (status == null) {
            ShoppingLiveViewerLogger.e(
                TAG,
                TAG + " > requestCreateChat() > liveId:" + liveId + " \uc694\uccad\uc2e4\ud328 > status null"
            )
            return
        }
        // The first lambda makes the call, the second handles the result and the third gets the
        // RetrofitError.
        requestApi(
            { repository.createChat(liveId, contents, status, commentType) },
            { result ->
                val configsManager = ShoppingLiveViewerSdkConfigsManager
                ShoppingLiveViewerLogger.i(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{id}/comment - " + TAG +
                        " > requestCreateChat() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", status=" + status +
                        ", contents=" + contents + ", commentType=" + commentType +
                        ", userId=" + configsManager.userResultId + ", getUserResultUserId=" +
                        configsManager.getUserResultUserId() + ", getUserResultValidNickName=" +
                        configsManager.userResult?.validNickName +
                        " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=" + result
                )
                // A null result becomes an empty LiveChatResult with this comment type.
                // onCreateChatSucceeded then fills in the text, the user and a time-based
                // commentNo.
                onCreateChatSucceeded(result ?: LiveChatResult(null, null, null, commentType, null, null), contents)
            },
            { error ->
                val configsManager = ShoppingLiveViewerSdkConfigsManager
                ShoppingLiveViewerLogger.e(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) :  v1/broadcast/{id}/comment - " + TAG +
                        " > requestCreateChat() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", status=" + status +
                        ", contents=" + contents + ", commentType=" + commentType +
                        ", userId=" + configsManager.userResultId + ", getUserResultUserId=" +
                        configsManager.getUserResultUserId() + ", getUserResultValidNickName=" +
                        configsManager.userResult?.validNickName +
                        " \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=" + error.errorCode + ", message=" + error.message,
                    error.throwable
                )
                onCreateChatFailed(error, contents, commentType)
            }
        )
    }

    /**
     * Manager role, input state, broadcastLive and the fixed-notice animation can each change the
     * answer, so each one triggers a recheck.
     */
    private fun initDeleteNoticeVisible() {
        mutableIsDeleteNoticeVisible.addSource(mutableIsManager) { setDeleteNoticeVisible(shouldShowDeleteNotice()) }
        mutableIsDeleteNoticeVisible.addSource(startWriteChat) { setDeleteNoticeVisible(shouldShowDeleteNotice()) }
        mutableIsDeleteNoticeVisible.addSource(broadcastLive) { setDeleteNoticeVisible(shouldShowDeleteNotice()) }
        mutableIsDeleteNoticeVisible.addSource(mutableIsFixedNoticeAnimFinished) {
            setDeleteNoticeVisible(shouldShowDeleteNotice())
        }
    }

    private fun requestCreateLiveNotice(contents: String) {
        // The pin toggle decides the notice type at send time. Success only logs and adds nothing
        // to the list.
        val noticeType = if (isFixedNoticeSelected()) NoticeType.FIXED_CHAT else NoticeType.CHAT
        val request = LiveNotice(liveId, noticeType.toString(), contents)
        requestApi(
            { repository.createLiveNotice(request) },
            { result ->
                ShoppingLiveViewerLogger.i(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/notice - " + TAG +
                        " > requestCreateLiveNotice() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", notice=" + request +
                        " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=" + result
                )
            },
            { error ->
                ShoppingLiveViewerLogger.e(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/notice - " + TAG +
                        " > requestCreateLiveNotice() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", notice=" + request +
                        " \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=" + error.errorCode + ", message=" + error.message,
                    error.throwable
                )
                onCreateLiveNoticeFailed(error)
            }
        )
    }

    /**
     * Example: a manager with the broadcast started and the animation finished still sees no
     * delete button while in PiP.
     */
    private fun shouldShowDeleteNotice(): Boolean {
        return !isInPipMode() && isManagerMode() && broadcastStarted &&
            mutableIsFixedNoticeAnimFinished.value == true
    }

    private fun requestLiveChatList(from: String) {
        // The cursor is captured before the call, so the logs show the value actually sent even if
        // a socket update moves chatListNext meanwhile.
        val next = chatListNext
        requestApi(
            { repository.getLiveDetail(liveId, next) },
            { response ->
                ShoppingLiveViewerLogger.i(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{id}/recent-comments - " + TAG +
                        " > requestLiveChatList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", from=" + from +
                        ", next=" + next + " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=" + response
                )
                // A null response is ignored and leaves the cursor and the animation flag
                // unchanged.
                response?.let(::onLiveChatListLoaded)
            },
            { error ->
                ShoppingLiveViewerLogger.e(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{id}/recent-comments - " + TAG +
                        " > requestLiveChatList() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", from=" + from +
                        ", next=" + next + "  \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=" + error.errorCode +
                        ", message=" + error.message,
                    error.throwable
                )
                // After a failed load no entrance animation is waited for. Later insertions count
                // as new messages.
                isShowChatEntranceAnim = false
            }
        )
    }

    /**
     * A null commentNo only logs an error; no request is made and no toast is shown.
     */
    private fun requestReportChat(commentNo: Long?) {
        if (commentNo == null) {
            ShoppingLiveViewerLogger.e(
                TAG,
                TAG + " > requestReportChat \uc694\uccad \uc2e4\ud328 > liveId:" + liveId + " > commentNo null"
            )
            return
        }
        requestApi(
            { repository.sendChatReport(liveId, commentNo) },
            {
                ShoppingLiveViewerLogger.i(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{id}/comment-report - " + TAG +
                        " > requestReportChat() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", commentNo=" + commentNo +
                        " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : \uc5c6\uc74c"
                )
                onReportChatSucceeded()
            },
            { error ->
                ShoppingLiveViewerLogger.e(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{id}/comment-report - " + TAG +
                        " > requestReportChat() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", commentNo=" + commentNo +
                        " \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=" + error.errorCode + ", message=" + error.message,
                    error.throwable
                )
                onReportChatFailed(error, commentNo)
            }
        )
    }

    /**
     * Only external viewers drop the one-shot renew helper. For other viewers the field is left as
     * it is.
     */
    private fun clearRenewAccessTokenHelper() {
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }
        requestExternalRenewAccessTokenOnlyOneHelper = null
    }

    // Asks for login when a promotion keyword is written without being logged in
    private fun showLoginSnackBarIfPromotionKeyword() {
        // The three checks each return early: a logged-in path, a blinded broadcast, or a draft
        // without a keyword shows nothing.
        if (!isWritingWithoutLogin()) {
            return
        }
        if (broadcastStateData.value?.isBlind.isTrue()) {
            return
        }
        // Reads the field writeContents, so onClickSendChat must call this before
        // resetWriteContents empties it.
        if (promotionKeywordList.none { writeContents.contains(it) }) {
            return
        }
        val title = ResourceUtils.getString(R.string.shopping_live_chat_login_title)
        val message = ResourceUtils.getString(R.string.shopping_live_chat_login_message)
        val buttonText = ResourceUtils.getString(R.string.shopping_live_chat_login_button)
        showToast(
            ToastMessage(
                title = title,
                message = message,
                iconResId = -1,
                actionText = buttonText,
                onActionClicked = {
                    setStartWriteChat(false)
                    ShoppingLiveViewerSdkConfigsManager.loginExternal()
                }
            )
        )
    }

    /**
     * When the input closes with an empty draft, a non-manager's question mode is turned off. A
     * leftover draft keeps the mode on.
     */
    private fun initQuestionToggled() {
        mutableIsQuestionToggled.addSource(startWriteChat) { isVisible ->
            if (!isManagerMode() && !isVisible && writeContents.isEmpty()) {
                setQuestionToggled(false)
            }
        }
    }

    /**
     * The reverse of showLoginSnackBarIfPromotionKeyword: this toast shows only when writing
     * without login does not apply.
     */
    private fun showPromotionKeywordSnackBarIfNeeded(writeContents: String) {
        if (promotionKeywordList.none { writeContents.contains(it) }) {
            return
        }
        if (broadcastStateData.value?.isBlind.isTrue()) {
            return
        }
        if (isWritingWithoutLogin()) {
            return
        }
        LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_EVT_CHAT_SEND)
        showToast(
            ToastMessage(
                message = ResourceUtils.getString(R.string.shopping_live_chat_promotion_keyword_sent),
                displayType = 9
            )
        )
    }

    private fun addFailedChat(error: RetrofitError, contents: String, commentType: String) {
        val message = error.message
        // A restriction message from the server is shown as a system line. Any other failure shows
        // the unsent chat as the viewer's own item.
        if (message == ResourceUtils.getString(R.string.shopping_live_chat_restricted)) {
            chatListViewModelHelper.addMessages(listOf(SystemChatItem(message)), true)
        } else {
            val configsManager = ShoppingLiveViewerSdkConfigsManager
            val chat = LiveChatResult(
                null,
                null,
                contents,
                commentType,
                configsManager.getUserResultUserId(),
                configsManager.userResult?.validNickName
            )
            // The item has no commentNo and no long-press callback, and it is added without
            // merging, so repeated failures each add a line.
            val item = UserChatItem(chat, configsManager.getUserResultUserId() ?: "", null)
            chatListViewModelHelper.addMessages(listOf(item), true)
        }
    }

    /**
     * The start-chat button depends only on the broadcast having started and being in standby or
     * live.
     */
    private fun initStartChatVisible() {
        mutableStartChatVisible.addSource(broadcastStateData) { setStartChatVisible(shouldShowStartChat()) }
        mutableStartChatVisible.addSource(broadcastLive) { setStartChatVisible(shouldShowStartChat()) }
    }

    /**
     * The dataStore always receives the notice, null included, which clears it. A chat line is
     * added only for a non-empty message when an application context is available.
     */
    private fun updateChatNotice(notice: NoticeInfo?) {
        dataStore.setChatNotice(notice)
        val message = notice?.message?.nullIfEmpty()
        if (message != null) {
            val applicationContext: Context? = ShoppingLiveViewerSdkManager.applicationContext
            if (applicationContext != null) {
                chatListViewModelHelper.addMessages(
                    listOf(NoticeChatItem(message, applicationContext.getRandomColor())),
                    true
                )
            }
        }
    }

    private fun updateChatNoticeFromExtra(
        value: CalreDexExtraResult,
        isPollingMode: Boolean,
        pollingModeStartTime: Long?
    ) {
        val notice = value.getChatNotice()
        val message = notice?.message
        val currentNotice = noticeData.value
        // A polled chat notice is added only in polling mode, only if it was not created before
        // polling began, and only if its id differs from the current notice. Example: polling
        // started at 1000 and the notice was created at 900, so it is skipped.
        if (notice != null && message != null && isPollingMode && pollingModeStartTime != null &&
            !notice.isCreatedBefore(pollingModeStartTime) &&
            (currentNotice == null || currentNotice.id != notice.id)
        ) {
            updateChatNotice(NoticeInfo(message, notice.id, null, NoticeType.CHAT))
        }
    }

    private fun resetWriteContents() {
        writeContents = ""
        // Emits an event so the view clears its input to match the emptied field.
        mutableClearWriteContents.value = Unit
    }

    /**
     * When the page turns inactive while the chat list is visible, the list is scrolled down so it
     * shows the newest chats when it returns.
     */
    private fun initScrollToMostBottom() {
        scrollToMostBottom.addSource(pageActiveLive) { isVisible ->
            if (!isVisible && chatListViewModelHelper.isChatVisible()) {
                chatListViewModelHelper.requestScrollToBottom()
            }
        }
    }

    private fun updateFixedNoticeFromExtra(
        requestParams: LiveRequestParams,
        value: CalreDexExtraResult,
        isPollingMode: Boolean
    ) {
        val currentNotice = noticeResultData.value
        val notice = value.getFixedChatNotice()
        val message = notice?.message
        // A DEFAULT request only sets a fixed notice that is present and never clears one. In
        // polling mode a missing notice clears it and a new id replaces it. Other cases change
        // nothing.
        if (requestParams.requestType == RequestParamsType.DEFAULT) {
            if (notice != null && message != null) {
                updateFixedNotice(NoticeInfo(message, notice.id, null, NoticeType.FIXED_CHAT))
            }
        } else if (isPollingMode) {
            if (notice == null) {
                updateFixedNotice(null)
            } else if (message != null && currentNotice?.id != notice.id) {
                updateFixedNotice(NoticeInfo(message, notice.id, null, NoticeType.FIXED_CHAT))
            }
        }
    }

    private fun canToggleChatCollapse(isChatScrollable: Boolean): Boolean {
        // isEnabledFlag is read as the collapsed state here.
        val collapsed = isEnabledFlag
        // Example: on air in portrait while collapsed, toggling needs a scrollable list. While
        // expanded it is always allowed. Landscape, or a broadcast that is not on air, blocks it.
        return broadcastStateData.value?.isOnAir == true && (collapsed && isChatScrollable || !collapsed) && !isLandscape()
    }

    private fun setManager(value: Boolean) {
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            mutableIsManager.value = false
            return
        }
        mutableIsManager.value = value
    }

    /**
     * A tap while the input is open only closes the input and is not logged as a list tap.
     */
    fun onClickChatList(isChatScrollable: Boolean) {
        if (closeWriteChatIfNeeded()) {
            return
        }
        LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_LAYER_CHAT_LIST)
        if (!canToggleChatCollapse(isChatScrollable)) {
            return
        }
        // The collapsed state flips: collapsed expands, with its own event, and expanded
        // collapses.
        if (isEnabledFlag) {
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_EXPAND_CHAT)
            setChatCollapsed(false)
        } else {
            setChatCollapsed(true)
        }
    }

    fun setStartWriteChat(value: Boolean) {
        mutableStartWriteChat.value = value
        if (!value) {
            // Closing the input also dismisses any open common snackbar, such as the login prompt
            // shown while writing.
            ShoppingLiveCommonSnackBar.dismissAction?.invoke()
        }
    }

    /**
     * The return value tells the caller whether the tap or back press was used up by closing the
     * input.
     */
    fun closeWriteChatIfNeeded(): Boolean {
        if (isLiveChatInputVisible()) {
            setStartWriteChat(false)
            return true
        }
        return false
    }

    fun openChatGuideWebView() {
        // Landscape opens the guide expanded; portrait opens it as a half-height modal.
        val requestInfo = ModalWebViewRequestInfo(
            if (isLandscape()) ModalWebViewType.ExpandedViewType else ModalWebViewType.HalfViewType,
            WebModalHeaderType.createHeader(),
            url = ServiceUrls.getChatGuideUrl(liveId)
        )
        showWebView(requestInfo)
    }

    fun addSystemChat(value: String) {
        // Launched so that the message is added from the view-model scope's main dispatcher
        // whatever thread calls this.
        viewModelScope.launch {
            chatListViewModelHelper.addMessages(listOf(SystemChatItem(value)), true)
        }
    }

    override fun onProductInfoUpdated(
        value: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        isPollingMode: Boolean,
        pollingModeStartTime: Long?
    ) {
        // Manager rights come only from DEFAULT requests, so polling responses never change the
        // role.
        if (requestParams.requestType == RequestParamsType.DEFAULT) {
            setManager(value.isExtraAuthorityGranted())
        }
        updateChatNoticeFromExtra(value, isPollingMode, pollingModeStartTime)
        updateFixedNoticeFromExtra(requestParams, value, isPollingMode)
    }

    fun onClickQuestionToggle() {
        // A null value counts as not toggled, so the first tap turns question mode on.
        val toggled = mutableIsQuestionToggled.value != true
        setQuestionToggled(toggled)
        if (toggled && !isQuestionToggledOnce) {
            showToast(
                ToastMessage(
                    message = ResourceUtils.getString(R.string.shopping_live_chat_question_guide),
                    displayType = 9
                )
            )
            isQuestionToggledOnce = true
        }
    }

    /**
     * The renew helper is cleared before every report request, including retries that start from a
     * new tap.
     */
    fun onClickReportChat(commentNo: Long?) {
        clearRenewAccessTokenHelper()
        requestReportChat(commentNo)
    }

    /**
     * Sends the draft as a manager notice or as a viewer chat or question, then always clears the
     * draft. An empty draft is only cleared.
     */
    fun onClickSendChat() {
        val contents = writeContents
        if (contents.isEmpty()) {
            resetWriteContents()
            return
        }
        if (isManagerMode()) {
            requestCreateLiveNotice(contents)
        } else {
            val commentType = if (isQuestionToggled.value == true) {
                LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_QUESTION_SEND)
                "QUESTION"
            } else {
                LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_CHAT_SEND)
                "CHATTING"
            }
            clearRenewAccessTokenHelper()
            // Must run before resetWriteContents at the end, because it reads the draft from the
            // field.
            showLoginSnackBarIfPromotionKeyword()
            requestCreateChat(contents, commentType)
        }
        resetWriteContents()
    }

    fun onClickWriteChat() {
        val onAgreed = {
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_LAYER_CHAT)
            setStartWriteChat(true)
        }
        // Both agreement callbacks run the same action, so the input opens whichever of them is
        // called.
        agreementManager.checkAgreement(AgreementType.CHAT, { onAgreed() }, { onAgreed() }, TAG)
    }

    /** The chat poll of the page: the chats since the last one, which the list shows without repeats. */
    override fun onPollingType(pollingType: PollingType) {
        // Only live-chat polls load chats; any other polling type is ignored here.
        if (pollingType != PollingType.LIVE_CHAT) return
        viewModelScope.launch {
            // The chat request goes out only after this call returns inside the launched
            // coroutine.
            PollingModeCoroutine(pollingType, this@CalreDexViewerLiveChatViewModel)()
            requestLiveChatList(pollingType.toString())
        }
    }

    /** The watching reward's notice joins the chat after a while (the reward's notice coroutine). */
    fun showWatchingRewardNotice(message: String) {
        viewModelScope.launch { WatchingRewardNoticeCoroutine(message, this@CalreDexViewerLiveChatViewModel)() }
    }

    fun trackEvent(event: String) {
        DebugLogger.d(TAG, "$TAG > $event > liveId:$liveId")
    }

    fun onClickScrollToBottom() {
        // Collapses the chat before asking the helper to scroll down.
        setChatCollapsed(true)
        chatListViewModelHelper.requestScrollToBottom()
    }

    override fun onStatusChanged(value: PromotionResponse) {
        val promotions = value.promotions
        // A null promotion list leaves the keywords as they were. Otherwise the list is rebuilt
        // from promotions in progress, skipping null promotions and null keyword lists.
        if (promotions != null) {
            promotionKeywordList.clear()
            promotionKeywordList.addAll(
                promotions
                    .filter { it?.status == ProductStatus.PROGRESS }
                    .map { it?.keywords }
                    .flatMap { it ?: emptyList() }
            )
        }
    }

    /** The live's chats load with its first info. */
    private fun onUpdateLiveConfigurationResult() {
        requestLiveChatList("onUpdateLiveConfigurationResult")
    }

    fun onWriteContentsChanged(contents: String) {
        // Only stores the text; no LiveData changes until a send or reset.
        writeContents = contents
    }

    override fun onReadyChanged(isSelected: Boolean) {
        super.onReadyChanged(isSelected)
        // On deselect every per-live field and LiveData goes back to its start value. The
        // fixed-notice animation is marked finished and the role is dropped, so a new live starts
        // with empty chats and no notices.
        if (!isSelected) {
            rewardChatNoticeHelper.clearRewardText()
            chatListViewModelHelper.clearMessages()
            chatListNext = 0L
            isQuestionToggledOnce = false
            isShowChatEntranceAnim = true
            if (!chatListViewModelHelper.hasMessages()) {
                notifyPrepareEntranceAnim()
            }
            setChatCollapsed(true)
            setQuestionToggled(false)
            setRecentChatVisible(false)
            resetWriteContents()
            setNoticePinSelected(false)
            updateFixedNotice(null)
            updateChatNotice(null)
            setFixedNoticeAnimFinished(true)
            if (!chatListViewModelHelper.hasMessages()) {
                notifyPrepareEntranceAnim()
            }
            promotionKeywordList.clear()
            setManager(false)
        }
    }

    override fun onLiveInfoChanged(value: LiveInfoResult, isFirst: Boolean) {
        // Only the first info loads the chat list. Every call checks for an on-air or standby
        // switch message.
        if (isFirst) onUpdateLiveConfigurationResult()
        addStatusChangedSystemMessage()
        val status = value.status
        // Leaving standby or live closes an open input, and going on air collapses the chat.
        if ((status?.isStandbyOrLive).isFalse()) {
            closeWriteChatIfNeeded()
        }
        if ((status?.isOnAir).isTrue()) {
            setChatCollapsed(true)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        isStopped = true
    }

    override fun onStart(owner: LifecycleOwner) {
        // Skips the first start; only a return after onStop scrolls down and reloads from the
        // current cursor.
        if (isStopped) {
            chatListViewModelHelper.requestScrollToBottom()
            requestLiveChatList("onStart")
            isStopped = false
        }
    }

    private fun notifyStartEntranceAnim(count: Int) {
        mutableStartEntranceAnim.value = count
    }

    private fun shouldShowChatShadow(): Boolean {
        // The shadow shows only in portrait while not collapsed.
        return !isEnabledFlag && !isLandscape()
    }

    private fun requestDeleteLiveNotice(noticeId: Long) {
        requestApi(
            { repository.deleteLiveNotice(liveId, noticeId) },
            {
                ShoppingLiveViewerLogger.i(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v1/notice/{id} - " + TAG +
                        " > requestDeleteLiveNotice() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", noticeId:" + noticeId +
                        " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : \uc5c6\uc74c"
                )
            },
            { error ->
                ShoppingLiveViewerLogger.e(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v1/notice/{id} - " + TAG +
                        " > requestDeleteLiveNotice() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=" + liveId +
                        ", externalServiceId=" + requestInfo.externalServiceId + ", noticeId:" + noticeId +
                        "  \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=" + error.errorCode + ", message=" + error.message,
                    error.throwable
                )
                onDeleteLiveNoticeFailed(error)
            }
        )
    }

    private fun shouldShowStartChat(): Boolean {
        // Same as shouldShowChat without the page-active check.
        return broadcastStarted && broadcastState?.isStandbyOrLive == true
    }

    private fun updateFixedNotice(notice: NoticeInfo?) {
        dataStore.setFixedNotice(notice)
    }

    private fun setChatCollapsed(value: Boolean) {
        dataStore.setChatCollapsed(value)
    }

    private fun setChatShadowVisible(value: Boolean) {
        mutableChatShadowVisible.value = value
    }

    private fun setChatVisible(value: Boolean) {
        mutableChatVisible.value = value
    }

    private fun setDeleteNoticeVisible(value: Boolean) {
        mutableIsDeleteNoticeVisible.value = value
    }

    private fun setNoticePinSelected(value: Boolean) {
        mutableIsNoticePinSelected.value = value
    }

    // True when the user is not logged in but chat writing does not require login
    private fun isWritingWithoutLogin(): Boolean {
        return !ShoppingLiveViewerSdkConfigsManager.isExternalLoggedIn() &&
            !ShoppingLiveViewerSdkUiConfigsManager.isChatWriteNeedToLogin()
    }

    private fun setQuestionToggled(value: Boolean) {
        mutableIsQuestionToggled.value = value
    }

    private fun isFixedNoticeSelected(): Boolean {
        return mutableIsNoticePinSelected.value == true
    }

    private fun setStartChatVisible(value: Boolean) {
        mutableStartChatVisible.value = value
    }

    private fun notifyPrepareEntranceAnim() {
        mutablePrepareEntranceAnim.value = Unit
    }

    private fun requestShowDeleteNoticeDialog(noticeId: Long) {
        mutableShowDeleteNoticeDialog.value = noticeId
    }

    private fun requestShowReportChatDialog(chat: LiveChatResult) {
        mutableShowReportChatDialog.value = chat
    }

    fun hideRecentChat() {
        setRecentChatVisible(false)
    }

    fun onClickDeleteNotice() {
        // A missing notice or one without an id opens no dialog.
        val notice = noticeResultData.value
        if (notice != null) {
            val noticeId = notice.id
            if (noticeId != null) {
                requestShowDeleteNoticeDialog(noticeId)
            }
        }
    }

    fun onConfirmDeleteNotice(noticeId: Long) {
        requestDeleteLiveNotice(noticeId)
    }

    fun onClickNoticePin() {
        setNoticePinSelected(!isFixedNoticeSelected())
    }

    fun onBackPressed(): Boolean {
        return closeWriteChatIfNeeded()
    }

    fun onClickRecentChat() {
        chatListViewModelHelper.onRollDownClick()
    }

    fun closeWriteChat() {
        closeWriteChatIfNeeded()
    }

    /**
     * Waits 100 ms before handling the insertion. The first insertion after a reset starts the
     * entrance animation with its count; later ones report the count to the helper as new
     * messages.
     */
    fun onItemRangeInserted(increasedCount: Int) {
        viewModelScope.launch {
            delay(100L)
            if (isShowChatEntranceAnim) {
                notifyStartEntranceAnim(increasedCount)
                isShowChatEntranceAnim = false
            } else {
                chatListViewModelHelper.onNewMessageCount(increasedCount)
            }
        }
    }

    fun setWriteChatVisible(isVisible: Boolean) {
        dataStore.setWriteChatVisible(isVisible)
    }

    override fun onUpdateSocketFixedNotice(notice: NoticeInfo?) {
        // Launched so the dataStore update runs from the view-model scope whatever thread the
        // socket callback uses.
        viewModelScope.launch {
            updateFixedNotice(notice)
        }
    }

    override fun onUpdateSocketChatNotice(notice: NoticeInfo?) {
        viewModelScope.launch {
            updateChatNotice(notice)
        }
    }

    override fun onLayerShown(isShown: Boolean) {
        if (isShown) {
            closeWriteChatIfNeeded()
        }
    }

    /** Turning the screen (the store's orientation flag) closes the chat's input. */
    override fun onInBackgroundChanged(landscape: Boolean) {
        closeWriteChatIfNeeded()
    }

    override fun onUpdateSocketChatList(result: ChatListResponse?) {
        // Socket chats go through the same merge as REST responses, and their next value moves the
        // shared cursor as well.
        viewModelScope.launch {
            DebugLogger.d(
                TAG,
                TAG + " > Socket > updateSocketChatList > liveId:" + liveId + " > result:" + result
            )
            updateChatList(result)
        }
    }

    fun setFixedNoticeAnimFinished(value: Boolean) {
        mutableIsFixedNoticeAnimFinished.value = value
    }

    fun isManagerMode(): Boolean {
        return mutableIsManager.value == true
    }

    /** The chat's input is open: the keyboard is up. */
    val isKeyboardVisible: LiveData<Boolean> get() = startWriteChat

    /** The page is in landscape (the store's orientation flag, which the player view model writes). */
    private fun isLandscape(): Boolean = hiddenLive.value == true

    /** The viewer watches in a PiP window (the player is taken by the PiP, as the store tells). */
    private fun isInPipMode(): Boolean = busy

    fun setRecentChatVisible(value: Boolean) {
        // The recent-chat bar is never shown in landscape, even when asked for.
        chatListViewModelHelper.setChatVisible(value && !isLandscape())
    }
}
