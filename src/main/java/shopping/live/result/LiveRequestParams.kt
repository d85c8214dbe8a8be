/*
 * Every flag defaults to null, and each check compares with true, so null and false both mean the
 * group was not asked for. The two coupon flags fold into one check, and requestType defaults to
 * DEFAULT. Some flags, such as replyCommentCount and the two group-live intervals, are only sent
 * as they are and have no check here.
 */
package shopping.live.result

/**
 * Which groups of the live extras one request asks for (each flag is sent as a query parameter;
 * null leaves it out), and why the request is made. CalreDexExtraResult.merge takes only the
 * requested groups from the answer.
 */
data class LiveRequestParams(
    val requestType: RequestParamsType = RequestParamsType.DEFAULT,
    val coupons: Boolean? = null,
    val couponConfig: Boolean? = null,
    val eventSupplied: Boolean? = null,
    val extraAuthority: Boolean? = null,
    val extraCount: Boolean? = null,
    val hasBridge: Boolean? = null,
    val recentNotice: Boolean? = null,
    val rewardConfig: Boolean? = null,
    val shareRebatePolicy: Boolean? = null,
    val benefits: Boolean? = null,
    val liveSubscribeInfo: Boolean? = null,
    val replyCommentCount: Boolean? = null,
    val polling: Boolean? = null,
    val extraPollingInterval: Boolean? = null,
    val commentPollingInterval: Boolean? = null,
    val groupLivePollingIntervalInMillis: Boolean? = null,
    val groupLiveCountPollingIntervalInMillis: Boolean? = null,
) {
    /**
     * For example, coupons null and couponConfig true give true; when both are null or false, the
     * result is false.
     */
    fun isCouponsRequested(): Boolean = coupons == true || couponConfig == true

    /**
     * Comparing with true keeps a null flag from counting as requested.
     */
    fun isEventSuppliedRequested(): Boolean = eventSupplied == true

    fun isExtraAuthorityRequested(): Boolean = extraAuthority == true

    fun isExtraCountRequested(): Boolean = extraCount == true

    fun isHasBridgeRequested(): Boolean = hasBridge == true

    fun isRecentNoticeRequested(): Boolean = recentNotice == true

    fun isRewardConfigRequested(): Boolean = rewardConfig == true

    fun isShareRebatePolicyRequested(): Boolean = shareRebatePolicy == true

    fun isBenefitsRequested(): Boolean = benefits == true

    fun isLiveSubscribeInfoRequested(): Boolean = liveSubscribeInfo == true

    fun isPollingRequested(): Boolean = polling == true

    fun isExtraPollingIntervalRequested(): Boolean = extraPollingInterval == true

    fun isCommentPollingIntervalRequested(): Boolean = commentPollingInterval == true
}
