/*
 * Holds one response of extra live-broadcast data (coupons, notices, rewards, benefits,
 * subscription and polling settings), with every field nullable, and derives display text and
 * yes/no checks from it. The query methods treat a null field like an empty one and return false,
 * null or an empty string instead of failing. merge builds a new instance field by field. It takes
 * a field from the incoming result only when the request parameters flag it as requested and keeps
 * the current value otherwise, so a partial refresh never wipes data it did not ask for. Two text
 * getters read string resources through ResourceUtils.
 */
package shopping.live.result

import app.live.session.CalreDexViewerSessionIoNoticeResult as NoticeInfo
import app.live.session.NoticeType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.LiveSubscribeInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.Coupon
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponIssueStatus
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponListUtils
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponTargetType
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.ChatStrings
import reward.RewardConfiguration
import calredex.rebate.ShareRebatePolicy

/**
 * Every property is nullable, so a partial response can leave any of them unset; merge decides
 * which unset parts are kept from an earlier result.
 */
data class CalreDexExtraResult(
    /** 요청 유저가 사용가능한 쿠폰 */
    val coupons: List<Coupon>?,

    /** 시청자 쿠폰 설정 정보 */
    val couponConfig: CalreDexViewerCouponConfigResult?,

    /** 진행중인 이벤트 정보 */
    val eventSupplied: Boolean?,

    /** 시청자 권한 타입 */
    val extraAuthority: ExtraAuthority?,

    /** 방송 별 시청자수 + 좋아요수 */
    val extraCount: LiveStatusCount?,

    /** 브릿지 서버 사용 여부 */
    val hasBridge: Boolean?,

    /** 최근 공지목록 */
    val recentNotice: Map<String, NoticeInfo>?,

    /** 비디오 시청시 시청 조건 설정 정보 */
    val rewardConfig: RewardConfiguration?,

    /** 공유리워드 설정 정보 */
    val shareRebatePolicy: ShareRebatePolicy?,

    /** 방송이 진행중인 동안 구매, 참여 가능한 상품/이벤트 정보 */
    val benefits: List<LiveBenefit>?,

    val liveSubscribeInfo: LiveSubscribeInfo?,

    val replyCommentCount: Long?,

    /** 서버 동기화 폴링 여부 */
    val polling: Boolean?,

    /**
     * 서버 동기화 폴링 interval - 쇼핑라이브 extra 정보를 다시 받아오는 주기
     * */
    val extraPollingInterval: Int?,

    /**
     * 서버 동기화 폴링 interval - 채팅을 다시 받아오는 주기
     * */
    val commentPollingInterval: Int?,

    /** 라이브 폴링 인터벌 */
    val groupLivePollingIntervalInMillis: Int?,

    /** 라이브 시청자 수 집계를 위한 폴링 인터벌 */
    val groupLiveCountPollingIntervalInMillis: Int?,
) {
    /**
     * True when the notice map has a key for any of FIXED_CHAT, LAYER, SINGLE_USE or CHAT; a null
     * map gives false.
     */
    private fun hasChatLayerNotice(): Boolean =
        recentNotice?.run {
            containsKey(NoticeType.FIXED_CHAT.toString()) ||
                    containsKey(NoticeType.LAYER.toString()) ||
                    containsKey(NoticeType.SINGLE_USE.toString()) ||
                    containsKey(NoticeType.CHAT.toString())
        }
            ?: false

    /**
     * Returns the text of the first ONAIR benefit. If benefits is null, holds no ONAIR entry, or
     * that entry's text is null, it falls back to a generic notice-benefit string. The fallback
     * applies only when the notice map is non-empty and holds one of the four chat or layer notice
     * types; otherwise the result is null.
     */
    fun getOnAirBenefitText(): String? =
        benefits?.filter { it.type == LiveBenefitType.ONAIR }?.getOrNull(0)?.text ?: run {
            if (!recentNotice.isNullOrEmpty()) {
                if (hasChatLayerNotice()) {
                    ResourceUtils.getString(ChatStrings.StringResIds.noticeBenefitText)
                } else null
            } else null
        }

    /**
     * Joins the formatted durations of available policies, shortest first, and wraps them in a
     * format resource. Example: available policies of 10 and 5 plus an unavailable one of 20 give
     * the texts for 5 and then 10, joined with ", ". A null config or no available policy gives an
     * empty string, not the format resource.
     */
    fun getRewardNames(): String =
        rewardConfig?.durationTimePolicies?.filter { it.isAvailable }
            ?.sortedBy { it.durationTime }?.takeIf { it.isNotEmpty() }?.let { list ->
                var names = ""
                list.forEachIndexed { index, rewardDurationTimePolicy ->
                    names += rewardDurationTimePolicy.formatDurationTime
                    // Adds the separator after every entry except the last, so a single entry gets
                    // none.
                    if (list.size != 1 && index != list.lastIndex) {
                        names += ", "
                    }
                }
                ResourceUtils.getString(
                    ChatStrings.StringResIds.rewardNamesFormat,
                    names,
                )
            } ?: ""

    fun hasCoupons(): Boolean = (coupons?.size ?: 0) > 0

    /**
     * True only if some coupon is both not yet issued and targeted at lounge members; a null list
     * gives false.
     */
    fun hasNotIssuedLoungeCoupon(): Boolean =
        coupons?.any {
            it.issueStatus == CouponIssueStatus.NOT_ISSUE
                    && it.targetType == CouponTargetType.LOUNGE_MEMBER
        } ?: false

    fun hasValidCoupons(): Boolean = CouponListUtils.hasValid(coupons)

    /**
     * Unlike getOnAirBenefitText, this is true for an ONAIR benefit even when its text is null.
     */
    fun hasOnAirBenefit(): Boolean =
        benefits?.filter { it.type == LiveBenefitType.ONAIR }?.getOrNull(0) != null

    fun hasReplyComments(): Boolean = (replyCommentCount ?: 0L) > 0L

    /**
     * In this and the following checks, a null object counts as false.
     */
    fun isExtraAuthorityGranted(): Boolean = extraAuthority?.isGranted() == true

    fun isShareRebateAvailable(): Boolean = shareRebatePolicy?.isAvailable() == true

    fun isShareRebateActive(): Boolean = shareRebatePolicy?.isActive() == true

    fun isLiveSubscribeActive(): Boolean = liveSubscribeInfo?.isActive() == true

    fun isLiveSubscribeEnabled(): Boolean = liveSubscribeInfo?.isEnabled() ?: false

    /**
     * Example: with only the coupons flag set, the new instance takes coupons and couponConfig
     * from result and every other field from this instance. The polling flag governs polling and
     * both group-live interval fields together.
     */
    fun merge(result: CalreDexExtraResult, requestParams: LiveRequestParams) =
        CalreDexExtraResult(
            coupons = if (requestParams.isCouponsRequested()) result.coupons else coupons,
            couponConfig = if (requestParams.isCouponsRequested()) result.couponConfig else couponConfig,
            eventSupplied = if (requestParams.isEventSuppliedRequested()) result.eventSupplied else eventSupplied,
            extraAuthority = if (requestParams.isExtraAuthorityRequested()) result.extraAuthority else extraAuthority,
            extraCount = if (requestParams.isExtraCountRequested()) result.extraCount else extraCount,
            hasBridge = if (requestParams.isHasBridgeRequested()) result.hasBridge else hasBridge,
            recentNotice = if (requestParams.isRecentNoticeRequested()) result.recentNotice else recentNotice,
            rewardConfig = if (requestParams.isRewardConfigRequested()) result.rewardConfig else rewardConfig,
            shareRebatePolicy = if (requestParams.isShareRebatePolicyRequested()) result.shareRebatePolicy else shareRebatePolicy,
            benefits = if(requestParams.isBenefitsRequested()) result.benefits else benefits,
            liveSubscribeInfo = if(requestParams.isLiveSubscribeInfoRequested()) result.liveSubscribeInfo else liveSubscribeInfo,
            replyCommentCount = if(requestParams.isLiveSubscribeInfoRequested()) result.replyCommentCount else replyCommentCount,
            polling = if (requestParams.isPollingRequested()) result.polling else polling,
            extraPollingInterval = if (requestParams.isExtraPollingIntervalRequested()) result.extraPollingInterval else extraPollingInterval,
            commentPollingInterval = if (requestParams.isCommentPollingIntervalRequested()) result.commentPollingInterval else commentPollingInterval,
            groupLivePollingIntervalInMillis = if (requestParams.isPollingRequested()) result.groupLivePollingIntervalInMillis else groupLivePollingIntervalInMillis,
            groupLiveCountPollingIntervalInMillis = if (requestParams.isPollingRequested()) result.groupLiveCountPollingIntervalInMillis else groupLiveCountPollingIntervalInMillis,
        )

    /**
     * Coupons without a name are dropped, so the list can be shorter than coupons.
     */
    fun getCouponNames(): List<String>? = coupons?.mapNotNull { it.name }

    fun getBroadcasterId(): Long? = couponConfig?.broadcasterId

    /**
     * Returns null when the map is null or has no entry for that type.
     */
    fun getChatNotice(): NoticeInfo? = recentNotice?.get(NoticeType.CHAT.name)

    fun getFixedChatNotice(): NoticeInfo? = recentNotice?.get(NoticeType.FIXED_CHAT.name)
}
