package app.live.replay

/**
 * 다시보기 정비 공지 정보를 나타내는 데이터 클래스
 */
data class CalreDexReplayMaintenanceNotice(
    val message: String?
)
