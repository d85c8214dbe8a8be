/*
 * Holds a broadcast's watch-time reward policies and picks the one a viewer has earned.
 */
package reward

data class RewardConfiguration(val broadcastId: Int?,
                               val durationTimePolicies: List<CalreDexRewardDurationTimePolicyResult>?,
                               val idNo: String?) {

    /**
     * Returns the first policy the user's time has passed, from the last policy to the first.
     */
    fun findDurationTimePolicy(actualDurationTimeMillis: Long, userDurationTimeMillis: Long): CalreDexRewardDurationTimePolicyResult? {
        // For example, with policy times 60000 and 120000, the check runs 120000 first and then
        // 60000. With actual 90000 and user 130000, it returns the 120000 policy, but with actual
        // 150000 it returns null at once.
        return durationTimePolicies?.reversed()?.find {
            // policies without a duration time are skipped
            val receiveTimeMillis = it.durationTime ?: return@find false
            // Non-local return: once the actual duration reaches any checked policy's time, the
            // whole function returns null.
            if (actualDurationTimeMillis >= receiveTimeMillis) {
                return null
            }
            userDurationTimeMillis > receiveTimeMillis
        }
    }

}
