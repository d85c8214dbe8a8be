package com.naver.prismplayer.player

/**
 * 타임라인 탐색을 위한 파라미터
 */
data class SeekParams(
    /** Seek할 위치부터 beforeUs 시간만큼 더 이전에서 tolerance정보 */
    val toleranceBeforeUs: Long = 0L,

    /** Seek할 위치부터 afterUs 시간만큼 더 이후에서 tolerance정보 */
    val toleranceAfterUs: Long = 0L
) {

    /** Seek할 위치부터 beforeUs 시간만큼 더 이전에서 tolerance정보 */
    val beforeUs: Long
        get() = toleranceBeforeUs

    /** Seek할 위치부터 afterUs 시간만큼 더 이후에서 tolerance정보 */
    val afterUs: Long
        get() = toleranceAfterUs

    /**
     * Long.MAX_VALUE as a tolerance means no limit on that side, so any sync sample in that
     * direction may be used.
     */
    companion object {

        /** 요청한 위치 주변의 sync 샘플 없이 seek을 진행 */
        val ZERO = SeekParams(0, 0)

        /** seek 위치를 기준으로 이전과 이후, 전후의 sync 샘플을 전부 고려해 seek을 진행. */
        val MAX_BOTH = SeekParams(Long.MAX_VALUE, Long.MAX_VALUE)

        /** seek 위치 이전의 sync 샘플만을 고려해 seek을 진행. */
        val MAX_BEFORE = SeekParams(Long.MAX_VALUE, 0)

        /** seek 위치 이후의 sync 샘플만을 고려해 seek을 진행. */
        val MAX_AFTER = SeekParams(0, Long.MAX_VALUE)
        /**
         * By default the seek uses zero tolerance on both sides, so the position is not snapped to
         * a nearby sync sample.
         */
        val DEFAULT = ZERO
    }
}
