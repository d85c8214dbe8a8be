package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLoungeViewModel

internal class LiveViewerFragment : Fragment() {
    /** The live page's view models, shared with the page (its parent) and made over the page's store. */
    internal val viewModel: CalreDexViewerLiveViewModel by viewModels({ requireParentFragment() }) { requireParentFragment().defaultViewModelProviderFactory }

    /**
     * Scoped to the grandparent fragment, so this instance is shared with sibling fragments under
     * that same ancestor; requires two levels of parent fragments or it throws.
     */
    private val productList: CalreDexViewerProductListViewModel by viewModels(
        ownerProducer = { requireParentFragment().requireParentFragment() }
    )

    private val loungeViewModel: CalreDexViewerLoungeViewModel by viewModels({ requireParentFragment() }) { requireParentFragment().defaultViewModelProviderFactory }

    private val alarmViewModel: CalreDexViewerLiveAlarmViewModel by viewModels({ requireParentFragment() }) { requireParentFragment().defaultViewModelProviderFactory }

    private var alarmController: AlarmController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_viewer, container, false)
        alarmController = AlarmController(this, alarmViewModel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.showToastMessage.observe(viewLifecycleOwner) {
            // Each event is consumed once, so a re-delivered value after a configuration change
            // shows no second toast.
            it.content()?.let { message ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.showAPIAlert.observe(viewLifecycleOwner) { alert ->
            alert.run {
                showAPIAlertDialog(content()) {
                    viewModel.onAlertButtonClicked(it)
                }
            }
        }

        viewModel.zaltaNiaUnboxingInfo.observe(viewLifecycleOwner) {
            productList.setRollingBannerInfo(it)
        }

        alarmController?.let {
            alarmViewModel.showAlarmAlert.observe(viewLifecycleOwner, it::showAlarmAlert)
        }

        viewModel.viewerSolutionAgreementRequestInfo.observeSingle(viewLifecycleOwner, ::showExternalSolutionAgreementDialog)

        viewModel.showLoginDialog.observeSingle(viewLifecycleOwner, ::showLoginDialog)

        // Collection runs only while the view is at least started, so a dialog is never shown to a
        // stopped view.
        viewLifecycleOwner.repeatOnStarted {
            loungeViewModel.dialogInfo.collect { info ->
                info?.also {
                    showLoungeDialog(info.loungeUrl)
                    // Reported after showing so the view model can clear the state and the same
                    // dialog is not shown again on the next collection.
                    loungeViewModel.onShowedLoungeDialog()
                }
            }
        }
    }

    internal fun showExternalSolutionAgreementDialog(requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo) {
        // The dialog is skipped only when the stored id is non-null and matches the current live
        // id; a null stored id always shows it.
        val agreed = requestInfo.showDialogLiveDtoId != null &&
            requestInfo.showDialogLiveDtoId == requestInfo.liveDtoId
        if (agreed) return

        AlertDialog.Builder(requireContext())
            .setMessage("상품 상세정보는 외부 페이지로 연결됩니다.\n계속하시겠습니까?")
            .setCancelable(false)
            .setPositiveButton("계속하기") { _, _ ->
                viewModel.agreeExternalSolution()
            }
            .setNegativeButton("취소") { _, _ ->
                viewModel.disagreeExternalSolution()
            }
            .show()
    }

    private fun showLoungeDialog(loungeUrl: String) {
        LoungeDialogFragment.show(
            childFragmentManager,
            loungeUrl,
            loungeViewModel::onClickLoungeDialogRegisterButton,
            loungeViewModel::onClickLoungeDialogLookAroundButton
        )
    }

    fun showLoginDialog(message: String) {
        // Already logged-in users get no prompt.
        if (getLoginState().isLogin) {
            return
        }

        // Shown on the parent's child manager; with no parent fragment nothing is shown.
        parentFragment?.also {
            LoginDialogFragment.show(
                it.childFragmentManager,
                message
            )
        }
    }
}
