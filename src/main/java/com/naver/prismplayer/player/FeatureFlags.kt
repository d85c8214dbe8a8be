package com.naver.prismplayer.player

import android.os.Build
import java.util.concurrent.TimeUnit

val isDebugMode: Boolean = false

val isNougatOrLater: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/**
 * Lazy so the model string is read only on first use; true only on API 23 devices whose model
 * starts with MYA-U29.
 */
val needsModelWorkaround: Boolean by lazy {
    Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.MODEL.startsWith("MYA-U29")
}

val isFlagEnabled: Boolean = true

// true when not live and the time shift is positive and at most one minute
val shortTimeShiftCheck: (Boolean, Long) -> Boolean = { isLive, timeShift ->
    !isLive && timeShift > 0L && timeShift <= TimeUnit.MINUTES.toMillis(1L)
}

val isFlagOn: Boolean = true
