package app.crash

import com.naver.nelo.sdk.android.d_2

/**
 * Process-wide singleton holding mutable state; reportMode starts as d_2.SILENT, and title and
 * message start as the defaults until a setter replaces them.
 */
object CrashReportConfig {
    const val defaultTitle = "App has crashed."
    const val defaultMessage =
        "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK."

    private var reportMode = d_2.SILENT
    private var title = defaultTitle
    private var message = defaultMessage

    fun setMessage(message: String) {
        this.message = message
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMode(mode: d_2) {
        this.reportMode = mode
    }

    fun getMessage() = message

    fun getTitle() = title

    fun getMode() = reportMode
}
