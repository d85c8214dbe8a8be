package shopping.live.result

/**
 * 시청자 쿠폰 설정 정보
 *
 * @property exposeCount 쿠폰 노출 정책
 * @property broadcasterId 방송자 번호
 * @property broadcastOwnerId 방송 소유자 번호
 * @property nickname 방송자 명
 * @property profileUrl 방송자 프로필 이미지 Url
 * @property broadcasterEndUrl 방송자 엔드 Url
 */
data class CalreDexViewerCouponConfigResult internal constructor(
    val exposeCount: Int?,
    val broadcasterId: Long?,
    val broadcastOwnerId: Long?,
    val nickname: String?,
    val profileUrl: String?,
    val broadcasterEndUrl: String,
)
