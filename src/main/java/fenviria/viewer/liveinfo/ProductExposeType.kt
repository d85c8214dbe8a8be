/*
 * EXPOSE and REPLAY both count as exposing, REPLAY alone as replay-only; NONE and null count as
 * neither.
 */
package fenviria.viewer.liveinfo

/** Whether a broadcast's products are exposed, and whether only in its replay. */
enum class ProductExposeType {
    NONE,
    EXPOSE,
    REPLAY;

    companion object {
        fun isExposeType(type: ProductExposeType?): Boolean = type == EXPOSE || type == REPLAY

        fun isReplayType(type: ProductExposeType?): Boolean = type == REPLAY
    }
}
