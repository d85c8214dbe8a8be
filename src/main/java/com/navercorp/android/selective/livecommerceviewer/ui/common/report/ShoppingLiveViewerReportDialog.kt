/*
 * Builds the report dialog in code: a text of the current video position, radio buttons for the
 * reasons, and a free-text field. On confirm, the reason type for the checked button is paired
 * with the typed text into a LiveReport and passed to the listener given to show(). The type and
 * label arrays are read in parallel, so they must stay the same length and order.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.report

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatDuration
import resources.R

/**
 * The broadcast report dialog: the reasons to pick from, a text for it and the moment of the
 * video reported ([positionProvider]). Its view model answers it through [ReportDialogListener]: it
 * checks for an earlier report, sends the chosen one and opens the policy link.
 */
class ShoppingLiveViewerReportDialog(private val positionProvider: () -> Long = { 0L }) : DialogFragment() {

    // Set only by the two-argument show(), and never kept across recreation. If it is null,
    // confirming sends nothing.
    private var listener: ReportDialogListener? = null

    fun show(fragmentManager: FragmentManager, listener: ReportDialogListener) {
        this.listener = listener
        show(fragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // types[i] is the type sent for the label shown at labels[i].
        val types = resources.getStringArray(R.array.report_types)
        val labels = resources.getStringArray(R.array.report_type_labels)
        val reasons = RadioGroup(context).apply {
            id = R.id.report_reasons
            labels.forEachIndexed { index, label ->
                addView(RadioButton(context).apply { id = index + 1; text = label })
            }
            // Button ids start at 1 (index + 1), so this preselects the first reason.
            check(1)
        }
        val reasonText = EditText(context).apply { id = R.id.report_reason_text }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The position is read once, when the dialog is created; later playback doesn't update
            // it.
            addView(TextView(context).apply { text = formatDuration(positionProvider()) })
            addView(reasons)
            addView(reasonText)
        }
        // The checked id minus one indexes types, clamped to the array. For example, the third
        // button (id 3) gives types[2], and no selection (−1) gives −2, which is clamped to
        // types[0].
        return AlertDialog.Builder(context)
            .setTitle(R.string.report_dialog_title)
            .setView(content)
            .setPositiveButton(R.string.chat_report_confirm) { _, _ ->
                val type = types[(reasons.checkedRadioButtonId - 1).coerceIn(types.indices)]
                listener?.onReportSubmitted(LiveReport(type, reasonText.text.toString()))
            }
            .setNegativeButton(R.string.closeLabel, null)
            .create()
    }

    interface ReportDialogListener {
        fun requestExistReport()
        fun requestReport(report: LiveReport)
        fun onReportSubmitted(report: LiveReport)
        fun onLinkClicked(url: String)
    }

    companion object {
        private const val TAG = "ShoppingLiveViewerReportDialog"
    }
}
