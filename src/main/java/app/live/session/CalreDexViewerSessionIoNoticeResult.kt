package app.live.session

/**
 * Fields are private, so callers read them only through these getters.
 */
data class CalreDexViewerSessionIoNoticeResult(
    private val message: String?,
    private val id: Long?,
    private val deleted: Boolean?,
    private val noticeType: NoticeType?
) {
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
