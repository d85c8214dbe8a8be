/*
 * Builds the preference key names used with PreferenceStore. Several keys embed the current date
 * or the user result id, so each day or user gets its own entry. Matching regexes pick out entries
 * from other days for removal.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.preference

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.utils.DateUtils
import java.util.Date

object ViewerPreferenceKeys {
    const val EXTERNAL_TOKEN = "externalToken"
    const val ESUK = "esuk"
    const val LIVE_SOLUTION_NNB = "liveSolutionNnb"
    const val PV_STATISTICS = "pvStatistics"
    const val EXTERNAL_PRODUCT_ITEM_CLICKED = "externalProductItemClicked"
    const val VIEWER_TUTORIAL_SHOW = "viewerTutorialShow"
    const val SHOW_SWIPE_GUIDE = "showSwipeGuide"
    const val REWARD_START = "reward_start"
    const val SHORTCLIP_REPLY_ALARM = "shortclipReplyAlarm"
    
    private const val EVENT_BANNER_PREFIX = "eventBanner"
    private const val RECOMMEND_POPUP_PREFIX = "recommendPopup"
    private const val VIEWER_SL_CTX_PREFIX = "ViewerSlCtx_"
    private const val VIEWER_AGREEMENT_PREFIX = "viewerAgreement_"

    fun recommendPopupKey(viewerType: String): String {
        return "${RECOMMEND_POPUP_PREFIX}_${viewerType}_${DateUtils.formatDate(Date())}"
    }

    fun dailyDataKey(): String {
        return "dailyData_${DateUtils.currentDate()}"
    }

    fun rewardStartKey(): String {
        // Has no separator, unlike the other dated keys: the date follows reward_start directly.
        return "${REWARD_START}${DateUtils.currentDate()}"
    }

    fun eventBannerKey(timestamp: Long): String {
        return "${EVENT_BANNER_PREFIX}_${DateUtils.currentDate()}_$timestamp"
    }

    fun eventBannerRegex(): Regex {
        // The negative lookahead matches eventBanner_ followed by anything other than today's
        // date, so removeByRegex with this pattern drops earlier days' banner keys and keeps
        // today's.
        return Regex("${EVENT_BANNER_PREFIX}_(?!${DateUtils.currentDate()})")
    }

    fun shortclipReplyAlarmKey(): String {
        return "${SHORTCLIP_REPLY_ALARM}_${DateUtils.currentDate()}"
    }

    fun shortclipReplyAlarmRegex(): Regex {
        return Regex("${SHORTCLIP_REPLY_ALARM}_(?!${DateUtils.currentDate()})")
    }

    fun viewerAgreementKey(): String {
        // Keyed by userResultId, so agreement state is stored separately for each user result id.
        return "$VIEWER_AGREEMENT_PREFIX${ShoppingLiveViewerSdkConfigsManager.userResultId}"
    }

    fun viewerSlCtxPrefix(): String {
        return VIEWER_SL_CTX_PREFIX
    }
}
