/*
 * Lets an ad register callbacks and poll the content's progress; getProgress returns a
 * PlaybackProgress, and EMPTY, all zeros, stands for none.
 */
package progress

/** Hands the progress of the content under an ad's timeline to the ad that asks. */
interface ProgressProvider {
    fun pause()
    fun release()
    fun addCallback(callback: ProgressCallback)
    fun removeCallback(callback: ProgressCallback)
    fun getProgress(): PlaybackProgress

    /** Told when the progress starts over or ends, and of each timed text of the stream. */
    interface ProgressCallback {
        fun onChanged()
        fun onTimedText(key: String, message: String)
    }
}

/** Buffered duration, position and duration of the content, in milliseconds. */
data class PlaybackProgress(val bufferedDuration: Long, val position: Long, val duration: Long) {
    companion object {
        /**
         * JvmField exposes EMPTY to Java as a static field, not through Companion.getEMPTY().
         */
        @JvmField
        val EMPTY = PlaybackProgress(0L, 0L, 0L)
    }
}
