/*
 * Adapts LiveViewerFragment.showExternalSolutionAgreementDialog into a one-argument function, so
 * it can be passed where a (ShoppingLiveViewerSolutionAgreementRequestInfo) -> Unit callback is
 * expected.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo

internal class ShowExternalSolutionAgreementDialogReference(private val receiver: LiveViewerFragment) : (ShoppingLiveViewerSolutionAgreementRequestInfo) -> Unit {
    override fun invoke(solutionAgreement: ShoppingLiveViewerSolutionAgreementRequestInfo) {
        receiver.showExternalSolutionAgreementDialog(solutionAgreement)
    }
}
