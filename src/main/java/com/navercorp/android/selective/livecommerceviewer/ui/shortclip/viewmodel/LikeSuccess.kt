/*
 * Success callback for a like request. It logs the clip id, like count and status that were sent,
 * along with the response as JSON, then updates the view model's like count and refreshes the
 * short clip.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonText
import like.LikeResponse
import logging.Logger

internal class LikeSuccess(
    private val shortClipId: Long,
    private val likeCount: Int,
    private val status: String,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (LikeResponse) -> Unit {
    override fun invoke(response: LikeResponse) {
        Logger.debug(
            CalreDexViewerShortClipViewModel.TAG,
            "API 응답(성공) : v1/shortclip/{shortclipId}/like  - ${CalreDexViewerShortClipViewModel.TAG} > requestLike() > " +
                    "(1) 요청데이터 : shortClipId:$shortClipId > likeCount:$likeCount > status:$status  \n" +
                    "(2) 응답데이터 : response=${response.toJsonText()}"
        )
        // A null likeCount in the response leaves the current count as it is. Otherwise the value
        // is narrowed with toInt before it is stored.
        response.likeCount?.let { viewModel.setLikeCount(it.toInt()) }
        viewModel.refreshShortClip()
    }
}
