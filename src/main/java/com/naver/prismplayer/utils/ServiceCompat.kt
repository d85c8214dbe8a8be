/*
 * Service starters, called as Base64Utils extensions, that turn a null result or any thrown
 * exception into false.
 */
package com.naver.prismplayer.utils

import android.content.Context
import android.content.Intent
import android.os.Build

/** Starts the service; false when no service answers the intent or starting it is refused. */
fun Base64Utils.startServiceCompat(context: Context, intent: Intent): Boolean =
    runCatching { context.startService(intent) != null }.getOrDefault(false)

fun Base64Utils.startForegroundServiceCompat(context: Context, intent: Intent): Boolean = runCatching {
    // From Android O a foreground start obliges the service to call startForeground soon; earlier
    // versions use a plain start.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent) != null
    } else {
        context.startService(intent) != null
    }
}.getOrDefault(false)
