package com.navercorp.android.selective.livecommerceviewer.ui.common.report

import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport

/**
 * The broadcast report dialog. Its view model answers it through [ReportDialogListener]: it checks
 * for an earlier report, sends the chosen one and opens the policy link.
 */
class ShoppingLiveViewerReportDialog {

    interface ReportDialogListener {
        fun requestExistReport()
        fun requestReport(report: LiveReport)
        fun onReportSubmitted(report: LiveReport)
        fun onLinkClicked(url: String)
    }
}
