package app.live.session

/**
 * A notice of the live (chat, fixed, layer, single-use or maintenance), with when it was made and
 * when it expires, if it does.
 */
data class CalreDexViewerSessionIoNoticeResult(
    val message: String?,
    val id: Long?,
    val deleted: Boolean?,
    val noticeType: NoticeType?,
    val createdAtMilli: Long? = null,
    val expiredAtMilli: Long? = null,
) {
    /** Made before [time]; a notice without a time counts as not. */
    fun isCreatedBefore(time: Long): Boolean = createdAtMilli != null && createdAtMilli < time

    /** Expired at [currentTime]; a notice without an end never expires. */
    fun isExpired(currentTime: Long): Boolean = expiredAtMilli != null && expiredAtMilli <= currentTime

    fun getMessageText(): String? {
        return message
    }

    fun getIdValue(): Long? {
        return id
    }

    fun getDeletedFlag(): Boolean? {
        return deleted
    }

    fun getNoticeTypeValue(): NoticeType? {
        return noticeType
    }

    fun isActiveMaintenanceNotice(): Boolean {
        // A null deleted flag counts as not active; only an explicit false qualifies.
        return noticeType == NoticeType.MAINTENANCE && deleted == false
    }

    fun isActiveLayerNotice(): Boolean {
        // Same rule as the maintenance check: null type or null deleted flag yields false.
        return noticeType == NoticeType.LAYER && deleted == false
    }
}
