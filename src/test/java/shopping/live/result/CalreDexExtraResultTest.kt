/*
 * Tests CalreDexExtraResult: merging a new answer into held extras by the groups a request asked
 * for, the reward summary text, and the unissued lounge coupon check.
 */
package shopping.live.result

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexExtraResultTest {

    private fun extras(json: String) = Gson().fromJson(json, CalreDexExtraResult::class.java)

    @Test
    fun mergeTakesOnlyTheRequestedGroupsFromTheAnswer() {
        val held = extras("""{"eventSupplied":true,"extraPollingInterval":10,"polling":true,"coupons":[{"name":"a"}]}""")
        val answer = extras("""{"eventSupplied":false,"extraPollingInterval":30,"polling":false}""")

        // Only eventSupplied was requested, so only it comes from the answer, as false.
        // extraPollingInterval and polling keep the held 10 and true even though the answer has 30
        // and false. Coupons the answer lacks are kept.
        val merged = held.merge(answer, LiveRequestParams(RequestParamsType.POLLING, eventSupplied = true))

        assertEquals(false, merged.eventSupplied)
        assertEquals(10, merged.extraPollingInterval)
        assertEquals(true, merged.polling)
        assertEquals(listOf("a"), merged.getCouponNames())
    }

    @Test
    fun rewardNamesListTheAvailablePoliciesByWatchTime() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // The zero-point policy is left out. The rest are listed by watch time, 120,000 ms as 2
        // minutes before 600,000 ms as 10 minutes.
        val result = extras(
            """{"rewardConfig":{"durationTimePolicies":[
                {"durationTime":600000,"naverPayPoint":20},
                {"durationTime":300000,"naverPayPoint":0},
                {"durationTime":120000,"naverPayPoint":10}]}}"""
        )

        assertEquals(
            "Watch rewards: Watch for 2 minutes to get 10 points, Watch for 10 minutes to get 20 points",
            result.getRewardNames()
        )
        // Without a reward config, the summary is an empty string.
        assertEquals("", extras("{}").getRewardNames())
    }

    @Test
    fun onlyAnUnissuedLoungeCouponCountsAsAnUnissuedLoungeCoupon() {
        // One coupon must be both NOT_ISSUE and LOUNGE_MEMBER; an issued lounge coupon or an
        // unissued coupon for ALL does not count.
        assertEquals(true, extras("""{"coupons":[{"issueStatus":"ISSUED","targetType":"LOUNGE_MEMBER"},{"issueStatus":"NOT_ISSUE","targetType":"LOUNGE_MEMBER"}]}""").hasNotIssuedLoungeCoupon())
        assertEquals(false, extras("""{"coupons":[{"issueStatus":"NOT_ISSUE","targetType":"ALL"}]}""").hasNotIssuedLoungeCoupon())
    }
}
