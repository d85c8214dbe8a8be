/*
 * Holds one reward policy's duration and point values and turns them into localized display
 * strings. Each property is recomputed on every read.
 */
package reward

import com.navercorp.android.selective.livecommerceviewer.tools.extension.isZeroOrNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.millisToMinutes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.ChatStrings
import java.util.concurrent.TimeUnit

data class CalreDexRewardDurationTimePolicyResult(val createdAt: String?,
                                    val updatedAt: String?,
                                    val id: Long?,
                                    val broadcastId: Int?,
                                    val durationTime: Long?,
                                    val naverPayPoint: Int?) {

    /**
     * Null points become 0, while a null duration is passed straight to millisToMinutes.
     */
    val formatDurationTime: String
        get() = ResourceUtils.getString(
            ChatStrings.string.reward_duration_time_format,
            durationTime.millisToMinutes(),
            naverPayPoint ?: 0
        )

    /**
     * A null duration becomes 0. toMinutes truncates, so 90000 ms gives 1 and 59999 ms gives 0.
     * Null points also become 0.
     */
    val formatDurationMinutes: String
        get() = ResourceUtils.getString(
            ChatStrings.string.reward_duration_minutes_format,
            TimeUnit.MILLISECONDS.toMinutes(durationTime ?: 0L),
            naverPayPoint ?: 0
        )

    /**
     * @return Whether both the duration time and the Naver Pay point are set and non-zero.
     */
    val isAvailable: Boolean
        get() = !durationTime.isZeroOrNull() && !naverPayPoint.isNullOrZero()

}
