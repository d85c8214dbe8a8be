/*
 * Holds the share rebate response parsed by Gson, where the JSON key shareRebateKingPolicies fills
 * shareRebatePolicies. isAvailable treats a null enabled as off, and isActive also needs a
 * non-empty policy list. The tooltip text comes from a string resource and does not depend on the
 * data.
 */
package calredex.rebate

import com.google.gson.annotations.SerializedName
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils

/**
 * 공유 리베이트 응답.
 */
data class ShareRebatePolicy(
    /**
     * 공유하기 리베이트 서비스가 활성화 여부.
     */
    val enabled: Boolean?,

    /**
     * 각 임계값에 따른 리베이트 금액을 확인할 수 있습니다.
     */
    @SerializedName("shareRebateKingPolicies")
    val shareRebatePolicies: List<ShareRebatePolicyResult>?,
) {
    /**
     * Each policy prints through its own toString, so the output nests the full policy details.
     */
    /** The share rebate is offered for this live. */
    fun isAvailable(): Boolean = enabled == true

    /** Offered, and with at least one threshold to reach. */
    fun isActive(): Boolean = isAvailable() && !shareRebatePolicies.isNullOrEmpty()

    /** The share rebate's tooltip text. */
    fun buildTooltipMessage(): String = ResourceUtils.getString(R.string.tooltip_rebate)

    /**
     * The printed class name is not this class's name, so logs show CalreDexShareRebateResult.
     */
    override fun toString(): String {
        return "CalreDexShareRebateResult(enabled=$enabled, shareRebatePolicies=$shareRebatePolicies)"
    }
}
