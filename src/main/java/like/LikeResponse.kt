package like

/**
 * 좋아요 API (v1/broadcast/{id}/like, v1/shortclip/{id}/like) 응답입니다.
 *
 * @property likeCount 서버에 쌓인 좋아요 수입니다.
 */
data class LikeResponse(
    val likeCount: Long?
)
