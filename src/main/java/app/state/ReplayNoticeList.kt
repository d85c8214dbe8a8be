/*
 * Looks up replay notices by timeline. findNoticeBefore walks the list backwards and returns the
 * first notice of the wanted type whose creation time, in seconds, is at or before the current
 * timeline second. getLatestCreatedAtMilli gives the last entry's time. Both rely on the order the
 * list was received in.
 */
package app.state

import com.navercorp.android.selective.livecommerceviewer.tools.extension.millisToSeconds

data class ReplayNoticeList(
    val next: Long?,
    val list: List<CalreDexViewerReplayNoticeResult>?,
) {
    /**
     * 현재 타임라인 시각보다 같거나 이전 타임라인에 등록된 공지 중 가장 최신 공지 데이터를 반환한다.
     * @param currentTimeline 현재 타임라인
     * @param type 찾고자하는 공지 타입
     */
    fun findNoticeBefore(currentTimeline: Long, type: String): CalreDexViewerReplayNoticeResult? {
        // Scans from the end, so the last matching entry in the list wins.
        for (i in list.orEmpty().lastIndex downTo 0) {
            val item = list.orEmpty()[i]
            // Mapping a missing time to -1 lets the > 0 check below reject it.
            val noticeTimelineMilli = item.createdAtMilli ?: -1
            // Missing or non-positive times are skipped; milliseconds are converted to seconds to
            // match currentTimeline.
            if (type == item.noticeType && noticeTimelineMilli > 0 && noticeTimelineMilli.millisToSeconds() <= currentTimeline) {
                return item
            }
        }

        // Also reached for a null list: orEmpty makes lastIndex -1, and -1 downTo 0 has no steps.
        return null
    }

    fun getLatestCreatedAtMilli(): Long {
        // Returns the last entry's time in seconds, not milliseconds.
        return list?.lastOrNull()?.createdAtMilli.millisToSeconds()
    }
}
