/*
 * Builds the live viewer screen, a fragment nested inside a page fragment, and wires its views to
 * view models taken from the page's store; the product list is the one exception and comes from
 * the page's own parent. onCreateView inflates the root and places the bound layout beneath its
 * other children. onViewCreated then builds the view controllers over that layout and subscribes,
 * for the view's lifetime, to each model's outputs. Those outputs become toasts, dialogs, sheets,
 * modal web views, shares and moves to another live. Twelve models share one binder for their
 * common outputs, and the rest are subscribed one by one. The sheet and dialog that must later
 * close are kept in fields.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerTab
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.showModalContent
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.PurchaseTypeListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.WebViewListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat.ChatAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.*
import databinding.ViewerLayoutBinding
import fenviria.viewer.CalreDexViewerAnimDialogData
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLoungeViewModel

/**
 * Must be hosted as a child of a page fragment, since every view model and controller here
 * resolves through requireParentFragment(), which throws when there is no parent.
 */
internal class LiveViewerFragment : Fragment() {
    /** The live page's view models, shared with the page (its parent) and made over the page's store. */
    internal val viewModel: CalreDexViewerLiveViewModel by pageViewModels()

    internal val chatViewModel: CalreDexViewerLiveChatViewModel by pageViewModels()

    /**
     * Unlike the others, this model is scoped to the page's parent (two levels up), so it is
     * shared beyond this page; it receives the rolling banner info from the live model.
     */
    private val productList: CalreDexViewerProductListViewModel by viewModels(
        ownerProducer = { requireParentFragment().requireParentFragment() }
    )

    private val loungeViewModel: CalreDexViewerLoungeViewModel by pageViewModels()

    private val alarmViewModel: CalreDexViewerLiveAlarmViewModel by pageViewModels()

    private val likeViewModel: CalreDexViewerLiveLikeViewModel by pageViewModels()
    private val couponViewModel: CalreDexViewerLiveCouponViewModel by pageViewModels()
    private val headsUpViewModel: CalreDexViewerLiveHeadsUpViewModel by pageViewModels()
    private val promotionViewModel: CalreDexViewerLivePromotionViewModel by pageViewModels()
    private val toolTipViewModel: CalreDexViewerLiveToolTipViewModel by pageViewModels()
    private val groupLiveViewModel: CalreDexViewerGroupLiveViewModel by pageViewModels()
    private val moreViewModel: CalreDexViewerLiveMoreViewModel by pageViewModels()
    private val productViewModel: LiveViewerViewModel by pageViewModels()

    /**
     * Made in onCreateView; it stays null only if onViewCreated somehow runs first, and every use
     * goes through a null check.
     */
    private var alarmController: AlarmController? = null

    /** The live page's layout: header, user actions, layer notice, group card, promotion and tooltips. */
    private var binding: ViewerLayoutBinding? = null

    /**
     * Held so that a second true from the more model's loading does not open another sheet, and so
     * that false can dismiss the one shown.
     */
    private var moreSheet: LiveMoreBottomSheet? = null
    /**
     * Held so that reportEnabled turning false can dismiss the dialog that is shown.
     */
    private var reportDialog: ShoppingLiveViewerReportDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_viewer, container, false)
        // The binding is inflated with attachToRoot false and then added at index 0, so it sits
        // behind the children the root layout already has (chat list, input and so on).
        binding = ViewerLayoutBinding.inflate(inflater, view as ViewGroup, false).also { view.addView(it.root, 0) }
        // Reading alarmViewModel here already needs the parent fragment, because the delegate
        // resolves the model in the page's store.
        alarmController = AlarmController(this, alarmViewModel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is the owner of the shared view models; each controller below gets it so it can
        // look up the same instances.
        val page = requireParentFragment()
        // The page's controllers, each over the page's layout and its view models.
        binding?.let {
            // The controllers are built anew each time the view is created and are not kept; each
            // receives viewLifecycleOwner, so nothing they observe outlives this view.
            CalreDexUserActionView(it, page, viewLifecycleOwner)
            LayerNoticeView(it, page, viewLifecycleOwner)
            LiveInfoBinder(it, page, viewLifecycleOwner)
            CalreDexViewerLivePromotionViewController(it, page, viewLifecycleOwner)
            CalreDexViewerLiveToolTipViewController(it, page, viewLifecycleOwner)
            LiveViewerHeaderController(it, page, viewLifecycleOwner)
        }
        // Whether the live may turn (its rotation button) picks its tooltips: the landscape one, else the alarm's and the rebate's.
        viewModel.getRotationVisibleLive().observe(viewLifecycleOwner, toolTipViewModel::onLandscapePossibleChanged)
        // The header's close asks the recommend popup first; PiP goes to the page's PiP manager.
        RecommendPopupDialog.bind(page)
        // If the page is not a CalreDexViewerBaseFragment, or has no PiP manager, the request is
        // dropped.
        viewModel.pipRequest.observe(viewLifecycleOwner) { (page as? CalreDexViewerBaseFragment)?.getPipManager()?.onUserLeaveHint() }
        // Only a true value finishes the root activity; false does nothing.
        viewModel.isAppClosable.observe(viewLifecycleOwner) { if (it) (page as? CalreDexViewerBaseFragment)?.finishRootActivity() }
        bindChat(view)
        // Each model must be a CalreDexViewerLiveBaseViewModel, since bindPageOutputs takes that
        // type; productList is left out of the list.
        listOf(
            viewModel, chatViewModel, loungeViewModel, alarmViewModel, likeViewModel, couponViewModel, headsUpViewModel,
            promotionViewModel, toolTipViewModel, groupLiveViewModel, moreViewModel, productViewModel,
        ).forEach(::bindPageOutputs)
        // A null winner payload is skipped; non-null data goes to
        // ShowPromotionWinnerDialogReference, which is built over this fragment.
        promotionViewModel.winnerDialogData.observe(viewLifecycleOwner) { it?.let(ShowPromotionWinnerDialogReference(this)) }
        // A coupon's download: issued (or issued before), not issuable, or for the channel's subscribers (the alarm's alert).
        couponViewModel.alarmAlert.observe(viewLifecycleOwner) { info -> alarmController?.showAlarmAlert(info) }
        // Both coupon toasts attach to the fragment's root view and use fixed string resources, so
        // the payload of these events is not read.
        couponViewModel.couponIssueSuccess.observe(viewLifecycleOwner) { ToastMessage.show(ToastMessage(getString(R.string.coupon_issue_success)), view) }
        couponViewModel.couponIssueError.observe(viewLifecycleOwner) { ToastMessage.show(ToastMessage(getString(R.string.coupon_issue_error)), view) }
        // The coupon button shows the coupons: the modal pager at its coupon tab, while coupons may be downloaded.
        couponViewModel.allCoupon.observe(viewLifecycleOwner) {
            // A new pager is built on each emission, and isCouponAvailable() is read at that
            // moment to decide whether coupons may be downloaded.
            val pager = CalreDexViewerModalPagerFragment.newInstance(viewModel.requestInfo, CalreDexViewerModalPagerTab.COUPON, couponViewModel.isCouponAvailable())
            childFragmentManager.showModalContent(pager)
        }
        // The watching reward shows as a notice in the chat and as a heads-up layer.
        chatViewModel.showRewardChatNotice.observe(viewLifecycleOwner) { message ->
            message ?: return@observe
            // The chat notice is posted first and the heads-up layer second; a null message
            // triggers neither.
            chatViewModel.showWatchingRewardNotice(message)
            headsUpViewModel.onUpdateShowWatchingRewardEvent(message)
        }
        // The more sheet shows while the more view model's loading is on (the header's more icon).
        moreViewModel.loading.observe(viewLifecycleOwner) { show ->
            val manager = (page as? CalreDexViewerBaseFragment)?.getPrismPlayerManager()
            // The sheet needs the player manager; if it is missing, moreSheet stays null, so a
            // later true can try again.
            if (show && moreSheet == null && manager != null) {
                moreSheet = LiveMoreBottomSheet().also { it.showLiveMore(childFragmentManager, manager) }
            } else if (!show) {
                // Allowing state loss lets the sheet close even after the fragment's state has
                // been saved.
                moreSheet?.dismissAllowingStateLoss()
                moreSheet = null
            }
        }
        moreViewModel.shareUrl.observe(viewLifecycleOwner) { url ->
            url ?: return@observe
            // The chooser is given a null title and a plain-text ACTION_SEND carrying the url; the
            // clear call runs after the chooser has started.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null))
            moreViewModel.clearShareUrlIfSet()
        }
        moreViewModel.reportEnabled.observe(viewLifecycleOwner, ::showReportDialog)

        // Only a non-null content() becomes a short toast; a null result shows nothing.
        viewModel.showToastMessage.observe(viewLifecycleOwner) {
            it.content()?.let { message ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.showAPIAlert.observe(viewLifecycleOwner) { alert ->
            alert.run {
                // The button the user taps in the alert is reported back to the live model.
                showAPIAlertDialog(content()) {
                    viewModel.onAlertButtonClicked(it)
                }
            }
        }

        viewModel.zaltaNiaUnboxingInfo.observe(viewLifecycleOwner) {
            // Forwards each unboxing info to the grandparent-scoped product list.
            productList.setRollingBannerInfo(it)
        }

        alarmController?.let {
            // The alarm model and the coupon model's alarmAlert both end in the same controller's
            // showAlarmAlert.
            alarmViewModel.showAlarmAlert.observe(viewLifecycleOwner, it::showAlarmAlert)
        }

        // observeSingle is used for this request and for the login message below, unlike the plain
        // observe used elsewhere.
        viewModel.viewerSolutionAgreementRequestInfo.observeSingle(viewLifecycleOwner, ::showExternalSolutionAgreementDialog)

        viewModel.showLoginDialog.observeSingle(viewLifecycleOwner, ::showLoginDialog)

        // Collection runs only while the view lifecycle is started; a non-null info shows the
        // dialog and then tells the model it was shown, while null is ignored.
        viewLifecycleOwner.repeatOnStarted {
            loungeViewModel.dialogInfo.collect { info ->
                info?.also {
                    showLoungeDialog(info.loungeUrl)
                    loungeViewModel.onShowedLoungeDialog()
                }
            }
        }
    }

    /** The page's view models: each made over the page's store by the page (this screen's parent). */
    private inline fun <reified VM : ViewModel> pageViewModels() =
        viewModels<VM>({ requireParentFragment() }) { requireParentFragment().defaultViewModelProviderFactory }

    /**
     * What a live view model asks of the screen: its messages, its pages (a modal web view over
     * the viewer, or the host's web view), the login it needs, a move to another live and the
     * agreement to an external solution's policy.
     */
    private fun bindPageOutputs(model: CalreDexViewerLiveBaseViewModel) = with(model) {
        // Each model's dialog state becomes a ToastMessage over the fragment's view.
        dialogState.observe(viewLifecycleOwner) { ToastMessage.show(it, view) }
        // A page message is treated as a login prompt, which is skipped when the user is already
        // logged in.
        pageMessageState.observe(viewLifecycleOwner, ::showLoginDialog)
        modalWebViewState.observe(viewLifecycleOwner, ::showModalWebView)
        // The main state and the status state both open the host's web view through a fresh
        // CommonWebViewProvider.
        mainStateLiveData.observe(viewLifecycleOwner) { CommonWebViewProvider().open(requireContext(), it) }
        statusState.observe(viewLifecycleOwner) { CommonWebViewProvider().open(requireContext(), it) }
        // The live change is posted to the view's queue, so it runs after the current callback
        // finishes; with no view, or an activity that is not a CalreDexViewerRoot, nothing
        // happens.
        externalRequestState.observe(viewLifecycleOwner) { request ->
            view?.post { (activity as? CalreDexViewerRoot)?.changeLive(request) }
        }
        // Non-null agreement states are all routed to the live model, whichever model emitted
        // them.
        agreementManager.agreementState.observe(viewLifecycleOwner) { it?.let(viewModel::requestExternalSolutionAgreement) }
    }

    /**
     * A modal web view over the viewer; the data its page sends goes to the live view model's web
     * data (an agreement accepted is recorded and closes the page, then runs the request's follow-up).
     */
    private fun showModalWebView(info: ModalWebViewRequestInfo) {
        // View.NO_ID is given as the container id, and the modal's fragments go to this fragment's
        // child manager.
        val modal = ModalWebViewManager.createModalWebView(object : PurchaseTypeListener {
            override fun provideFragmentManager() = childFragmentManager
            override fun provideContainerId() = View.NO_ID
        })
        modal.show(info, object : WebViewListener {
            override fun onMessageReceived(json: String) {
                // Only messages that toWebDataResult parses to non-null are forwarded; the
                // handling is posted to the view, and the request's follow-up action is passed
                // along for the handler to call.
                if (modal.toWebDataResult(json) != null) view?.post { onReceiveDataFromWeb(viewModel, modal, json) { info.actionAfterWebDataReceived?.invoke() } }
            }

            // A dismissal from the web view closes the modal.
            override fun onDismissed() = modal.close()
        })
    }

    /** The live's chat: its list (a tap collapses or expands it), and the input while the viewer writes. */
    private fun bindChat(view: View) {
        // These lookups use !!, so the ids must exist somewhere in the inflated root, which also
        // holds the bound layout.
        val list = view.findViewById<RecyclerView>(R.id.chat_list)!!
        val write = view.findViewById<View>(R.id.chat_write)!!
        val input = view.findViewById<EditText>(R.id.chat_input)!!
        // A tap reports whether the list can still scroll up; for example, it reports false when
        // the list is at its top or its chats all fit.
        val adapter = ChatAdapter { chatViewModel.onClickChatList(list.canScrollVertically(-1)) }
        // stackFromEnd anchors the items to the bottom, matching the scroll to the last item after
        // each update.
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = adapter
        // The latest chats show at the bottom.
        chatViewModel.chatItems.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items.toList()) { list.scrollToPosition(adapter.itemCount - 1) }
        }
        // Only true shows the input; false or null hides it.
        chatViewModel.startWriteChat.observe(viewLifecycleOwner) { write.setVisible(it == true) }
        // The live's fixed notice stands at the top of the chat; a deleted one goes.
        val notice = view.findViewById<TextView>(R.id.chat_notice)!!
        chatViewModel.noticeResultData.observe(viewLifecycleOwner) {
            notice.text = it?.message
            // The notice shows only when its message is non-null and deleted is not true, so a
            // null deleted flag counts as not deleted.
            notice.setVisible(it?.message != null && it.deleted != true)
        }
        // setText fires doAfterTextChanged below, so clearing the input also reports empty
        // contents to the model.
        chatViewModel.clearWriteContents.observe(viewLifecycleOwner) { input.setText("") }
        // A null Editable is reported as an empty string.
        input.doAfterTextChanged { chatViewModel.onWriteContentsChanged(it?.toString().orEmpty()) }
        view.findViewById<View>(R.id.chat_send)!!.setOnClickListener { chatViewModel.onClickSendChat() }
        // Only the positive button sends the report, by invoking a LoungeItemSender built over
        // this fragment and the chat; cancel just closes the dialog.
        chatViewModel.showReportChatDialog.observe(viewLifecycleOwner) { chat ->
            AlertDialog.Builder(requireContext())
                .setMessage("이 채팅을 신고하시겠습니까?")
                .setPositiveButton("신고") { _, _ -> LoungeItemSender(this, chat)() }
                .setNegativeButton("취소", null)
                .show()
        }
        // The notice id from the event goes unchanged to the confirm call.
        chatViewModel.showDeleteNoticeDialog.observe(viewLifecycleOwner) { noticeId ->
            AlertDialog.Builder(requireContext())
                .setMessage("공지를 삭제하시겠습니까?")
                .setPositiveButton("삭제") { _, _ -> chatViewModel.onConfirmDeleteNotice(noticeId) }
                .setNegativeButton("취소", null)
                .show()
        }
    }

    /** The promotion winner's dialog, in the layout its data gives. */
    fun showPromotionWinnerDialog(data: CalreDexViewerAnimDialogData) {
        // The lateinit is needed because the view factory captures dialog before it is assigned;
        // the factory must not run before build() returns, or the access throws.
        lateinit var dialog: InsertDialog
        dialog = InsertDialog.Builder()
            .setViewFactory { inflater, parent -> inflater.inflate(data.layoutId, parent, false).also { data.bind(it, dialog) } }
            .build()
        // The dialog is shown on this fragment's child manager.
        dialog.show(childFragmentManager)
    }

    /** The viewer's report dialog (its reasons, a text, the moment reported); a report sent closes it. */
    private fun showReportDialog(reportEnabled: Boolean) {
        if (reportEnabled) {
            // The player is looked up on each call, so the position is read at the moment the
            // dialog asks for it; it is 0 when there is no player.
            val player = { (requireParentFragment() as? CalreDexViewerBaseFragment)?.getPrismPlayerManager()?.prismPlayer }
            // The dialog receives the more model, so report results flow back through it.
            reportDialog = ShoppingLiveViewerReportDialog { player()?.currentPosition ?: 0L }.also { it.show(childFragmentManager, moreViewModel) }
        } else {
            // A false value dismisses, with state loss allowed, and clears the field.
            reportDialog?.dismissAllowingStateLoss()
            reportDialog = null
        }
    }

    internal fun showExternalSolutionAgreementDialog(requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo) {
        // The dialog is skipped only when showDialogLiveDtoId is non-null and equals liveDtoId;
        // for example, both 7 skips it, while null always shows it.
        val agreed = requestInfo.showDialogLiveDtoId != null &&
            requestInfo.showDialogLiveDtoId == requestInfo.liveDtoId
        if (agreed) return

        // The dialog is not cancelable, so the user must pick one button, and each button reports
        // its choice to the live model.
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
        // The lounge model handles the register and look-around buttons through method references.
        LoungeDialogFragment.show(
            childFragmentManager,
            loungeUrl,
            loungeViewModel::onClickLoungeDialogRegisterButton,
            loungeViewModel::onClickLoungeDialogLookAroundButton
        )
    }

    fun showLoginDialog(message: String) {
        // getLoginState() is checked first, so a logged-in user never sees the prompt.
        if (getLoginState().isLogin) {
            return
        }

        // The prompt goes on the parent's child manager, and with no parent nothing is shown.
        parentFragment?.also {
            LoginDialogFragment.show(
                it.childFragmentManager,
                message
            )
        }
    }
}
