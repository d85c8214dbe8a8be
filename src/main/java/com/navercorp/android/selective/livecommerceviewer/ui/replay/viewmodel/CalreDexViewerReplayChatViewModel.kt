/*
 * Sends a report for one replay comment through the agreement repository, for the current
 * broadcast. On success it shows a completion toast; on failure it logs the broadcast and comment
 * numbers and shows an error toast. The view model binds itself to its view as soon as it is made.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.live.viewer.DataStore
import chat.live.LiveChatResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import logging.Logger
import resources.R

/**
 * The replay's comments as the page reports them: a comment to report is confirmed in a dialog
 * (reportEvent) and sent (v1/broadcast/{id}/comment-report); a viewer who must log in first is
 * told so (loginEvent).
 */
internal class CalreDexViewerReplayChatViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel() {

    private val _reportEvent = MutableLiveData<LiveChatResult>()
    val reportEvent: LiveData<LiveChatResult> = _reportEvent

    /**
     * A read-only view of pageMessageState, not a separate stream.
     */
    val loginEvent: LiveData<String> get() = pageMessageState

    init {
        bindView()
    }

    fun reportComment(commentNo: Long?) {
        // A null comment number sends nothing and shows no toast.
        val no = commentNo ?: return
        // requestApi runs the action, then exactly one of the two callbacks.
        requestApi(
            action = { agreementRepository.sendChatReport(liveId, no) },
            onResult = { _: Unit ->
                showToast(ToastMessage(message = ResourceUtils.getString(R.string.shopping_live_chat_report_complete)))
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > reportComment() > liveId=$liveId, commentNo=$no > ${error.message}", error.throwable)
                showToast(ToastMessage.createErrorToast())
            }
        )
    }

    companion object {
        private val TAG = CalreDexViewerReplayChatViewModel::class.java.simpleName
    }
}
