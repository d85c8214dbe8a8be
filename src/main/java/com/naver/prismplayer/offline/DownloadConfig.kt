package com.naver.prismplayer.offline

/**
 * 컨텐츠 다운로드 설정
 */
data class DownloadConfig(
    /**
     * 동시에 다운로드할 수 있는 최대 컨텐츠 개수
     */
    val maxParallelDownloads: Int = DEFAULT_MAX_PARALLEL_DOWNLOADS,
    /**
     * 재시도 최소 횟수
     */
    val minRetryCount: Int = DEFAULT_MIN_RETRY_COUNT,
    /**
     * 다운로드 진행 상태 업데이트 간격(ms)
     */
    val progressUpdateIntervalMillis: Long = DEFAULT_PROGRESS_UPDATE_INTERVAL_MILLIS
) {
    companion object {
        const val DEFAULT_MAX_PARALLEL_DOWNLOADS = 3
        /**
         * Passed on as the minimum retry count, not a cap on retries.
         */
        const val DEFAULT_MIN_RETRY_COUNT = 5
        const val DEFAULT_PROGRESS_UPDATE_INTERVAL_MILLIS = 1000L
    }
}
