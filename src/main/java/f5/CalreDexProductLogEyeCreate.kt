package f5

/**
 * 로그 추적이 필요한 경우 사용되는 정보
 *
 * @property merchantNo String 가맹점번호
 * @property tr String 로그 추적 코드
 */
internal data class CalreDexProductLogEyeCreate(
    val merchantNo: String,
    val tr: String
)
