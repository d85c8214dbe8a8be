/*
 * Three constants with no fields.
 */
package com.naver.nelo.sdk.android

/**
 * What the crash handler does with an uncaught exception: upload it at once, ask the user first,
 * or leave it to the previous handler.
 */
enum class CrashReportMode {
    SILENT,
    /**
     * CrashReportDialog then ends the process whichever button is pressed.
     */
    DIALOG,
    NONE
}
