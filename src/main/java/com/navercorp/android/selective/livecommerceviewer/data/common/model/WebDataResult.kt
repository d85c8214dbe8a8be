/*
 * Wraps three optional parts of a web result, and each has method reports whether its part
 * arrived.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 약관, 메시지, 화면 전환 정보를 담고 있는 모델 클래스입니다.
 *
 * @property agreement 약관 정보입니다.
 * @property navigate 화면 전환을 처리할 정보입니다.
 */
data class WebDataResult(
    val agreement: Agreement?,
    val message: WebMessageInfo?,
    val navigate: Navigation?
) {
    /**
     * Only null is checked here, so an agreement with empty fields still counts as present.
     */
    fun hasAgreement(): Boolean {
        return agreement != null
    }

    /**
     * A Navigation whose link is null still counts as present.
     */
    fun hasNavigate(): Boolean {
        return navigate != null
    }

    fun hasMessage(): Boolean {
        return message != null
    }
}
