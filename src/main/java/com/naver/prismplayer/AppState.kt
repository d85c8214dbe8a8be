/*
 * Tells foreground from background and keeps the process-wide live settings in a holder that calls
 * each registered observer, on the assigning thread, whenever a new config is set; an observer
 * stays until the Runnable from observe runs.
 */
package com.naver.prismplayer

/** Whether the app has a started activity. */
enum class AppState {
    FOREGROUND,
    BACKGROUND;

    fun isForeground(): Boolean = this == FOREGROUND

    companion object {
        /** The live playback settings the host (or a remote config) gives. */
        @JvmStatic
        val liveConfig = LiveConfigHolder()
    }
}

/** Live playback settings: [isTimedMetadataDisabled] keeps a stream's timed texts from its listeners. */
data class LiveConfig(val isTimedMetadataDisabled: Boolean = false)

class LiveConfigHolder {
    private val observers = java.util.concurrent.CopyOnWriteArraySet<() -> Unit>()

    var config: LiveConfig = LiveConfig()
        set(value) {
            field = value
            // Observers get no argument and read config themselves; they run even when the new
            // value equals the old one.
            observers.forEach { it() }
        }

    /** Calls [block] on each change of [config] until the returned action runs. */
    fun observe(block: () -> Unit): Runnable {
        observers.add(block)
        return Runnable { observers.remove(block) }
    }
}
