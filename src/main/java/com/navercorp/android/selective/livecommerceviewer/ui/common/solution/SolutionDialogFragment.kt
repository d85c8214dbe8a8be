/*
 * Shows the external solution agreement as a dialog whose buttons and actions are wired by
 * SolutionDialog. The request is handed over in a field by show(), so only a dialog created
 * through show() gets one. A system-recreated instance finds it null and dismisses itself.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.solution

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import res.R

/**
 * The external solution's agreement page with confirm and cancel buttons ([SolutionDialog] binds
 * it). The request and its action are not kept across a recreation: a recreated dialog closes.
 */
class SolutionDialogFragment : DialogFragment() {

    private var requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.solution_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no request, as after a recreation, the dialog dismisses instead of showing an empty
        // page.
        val requestInfo = requestInfo ?: return dismissAllowingStateLoss()
        SolutionDialog(this, requestInfo)
    }

    companion object {
        private const val TAG = "SolutionDialogFragment"

        fun show(fragmentManager: FragmentManager, requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo) {
            // A dialog already under this tag makes further requests do nothing, so only one shows
            // at a time.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            SolutionDialogFragment().apply { this.requestInfo = requestInfo }.show(fragmentManager, TAG)
        }
    }
}
