/*
 * Reads cached agreement info through top-level checks. The URL and acceptance lookups pick the
 * operate-policy item, whose type depends on whether the SDK runs as the ad network service, and
 * the expiry check compares the stored write time with the current time.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.utils.DateUtils

fun getPolicyUrl(localInfo: CalreDexViewerAgreementLocalInfo?): String {
    localInfo ?: return ""
    if (localInfo.items.isNullOrEmpty()) return ""

    val type = if (ShoppingLiveViewerSdkConfigsManager.isExternalServiceTypeAdNetwork()) {
        "ADNETWORK_OPERATE_POLICY"
    } else {
        "LIVESOLUTION_OPERATE_POLICY"
    }

    return localInfo.items.find { it.type == type }?.policyLinkUrl ?: ""
}

fun isPolicyAccepted(localInfo: CalreDexViewerAgreementLocalInfo?): Boolean {
    // Null info or no items counts as accepted.
    localInfo ?: return true
    if (localInfo.items.isNullOrEmpty()) return true

    val type = if (ShoppingLiveViewerSdkConfigsManager.isExternalServiceTypeAdNetwork()) {
        "ADNETWORK_OPERATE_POLICY"
    } else {
        "LIVESOLUTION_OPERATE_POLICY"
    }

    // A missing item of that type, or accepted null, gives false.
    return localInfo.items.find { it.type == type }?.accepted == true
}

fun isPolicyExpired(localInfo: CalreDexViewerAgreementLocalInfo?): Boolean {
    localInfo ?: return true

    // Expired only when the difference is below zero; empty items do not matter here.
    return DateUtils.getTimeDiff(
        localInfo.writeTime,
        System.currentTimeMillis()
    ) < 0L
}

/**
 * 정보가 없거나 비어 있거나, 동의하지 않은 약관이 하나라도 있으면 true 를 반환합니다.
 */
fun isAgreementDialogNeeded(localInfo: CalreDexViewerAgreementLocalInfo?): Boolean {
    localInfo ?: return true
    if (localInfo.items.isNullOrEmpty()) return true

    // True when any item is explicitly declined; items with accepted null are not counted.
    return localInfo.items.any { it.accepted == false }
}
