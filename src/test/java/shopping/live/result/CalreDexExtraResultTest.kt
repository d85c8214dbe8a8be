package shopping.live.result

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class CalreDexExtraResultTest {

    private fun extras(json: String) = Gson().fromJson(json, CalreDexExtraResult::class.java)

    @Test
    fun mergeTakesOnlyTheRequestedGroupsFromTheAnswer() {
        val held = extras("""{"eventSupplied":true,"extraPollingInterval":10,"polling":true,"coupons":[{"name":"a"}]}""")
        val answer = extras("""{"eventSupplied":false,"extraPollingInterval":30,"polling":false}""")

        val merged = held.merge(answer, LiveRequestParams(RequestParamsType.POLLING, eventSupplied = true))

        assertEquals(false, merged.eventSupplied)
        assertEquals(10, merged.extraPollingInterval)
        assertEquals(true, merged.polling)
        assertEquals(listOf("a"), merged.getCouponNames())
    }
}
