package reward

import com.navercorp.android.selective.livecommerceviewer.tools.preference.ExtraAuthority
import kotlin.collections.u_2

data class RewardConfiguration(val broadcastId: Int?,
                               val durationTimePolicies: List<CalreDexRewardDurationTimePolicyResult>?,
                               val idNo: String?) {

    /**
     * Returns the first policy the user's time has passed, in the order u_2.S4 gives.
     */
    fun findDurationTimePolicy(actualDurationTimeMillis: Long, userDurationTimeMillis: Long): CalreDexRewardDurationTimePolicyResult? {
        return durationTimePolicies?.let { u_2.S4(it) }?.find {
            // policies without a duration time are skipped
            val receiveTimeMillis = it.durationTime ?: return@find false
            // Non-local return: once the actual duration reaches any checked policy's time, the
            // whole function returns null.
            if (ExtraAuthority.toSeconds(actualDurationTimeMillis) >= receiveTimeMillis) {
                return null
            }
            userDurationTimeMillis > receiveTimeMillis
        }
    }

}
