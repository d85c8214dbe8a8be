package calredex.rebate

/**
 * 공유 리베이트 정책.
 */
data class ShareRebatePolicyResult(
    /**
     * 정책이 추가된 날짜와 시간.
     */
    val createdAt: String?,

    /**
     * 정책이 마지막으로 변경된 날짜와 시간.
     */
    val updatedAt: String?,

    /**
     * 정책의 고유 식별자.
     */
    val id: Long?,

    /**
     * 해당 정책이 적용된되는 라이브의 고유번호.
     */
    val broadcastId: Int?,

    /**
     * 공유 횟수.
     */
    val shareCount: Long?,

    /**
     * 지급되는 리베이트(포인트) 금액.
     */
    val payPoint: Int?,
) {
    /**
     * Prints every field, nulls included, so a policy with missing values still formats without
     * failing.
     */
    override fun toString(): String {
        return "CalreDexShareRebatePolicyResult(createdAt=$createdAt, updatedAt=$updatedAt, id=$id, broadcastId=$broadcastId, shareCount=$shareCount, payPoint=$payPoint)"
    }
}
