/*
 * Holds one global switch, on by default, that callers read and write directly.
 */
package com.naver.prismplayer.ui

/** Whether the hover zoom layer may open; a host can turn it off. */
object LayerLogger {
    @JvmStatic
    var isEnabled = true
}
