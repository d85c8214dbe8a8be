package app.crash

import com.naver.nelo.sdk.android.CrashReportMode

/**
 * Process-wide singleton holding mutable state; reportMode starts as CrashReportMode.SILENT, and title and
 * message start as the defaults until a setter replaces them.
 */
object CrashReportConfig {
    const val defaultTitle = "App has crashed."
    const val defaultMessage =
        "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK."

    private var reportMode = CrashReportMode.SILENT
    private var title = defaultTitle
    private var message = defaultMessage

    fun setMessage(message: String) {
        this.message = message
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMode(mode: CrashReportMode) {
        this.reportMode = mode
    }

    fun getMessage() = message

    fun getTitle() = title

    fun getMode() = reportMode
}
