/*
 * Wires a short-clip page's view models to what the page shows. Every view model is scoped to the
 * hosting fragment, so anything else that asks that fragment for the same types gets the same
 * instances. On construction, observers are registered for dialogs, errors, web pages, channel
 * pages and toasts, each tied to the fragment's view lifecycle. Web pages open in a fresh modal
 * whose incoming messages go to the clip view model. Channel requests open through the common web
 * view provider.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.PurchaseTypeListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.WebViewListener
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.HeadsUpViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipRewardsViewModel
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseViewComponent
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.LiveDialogs
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel

internal class ShortClipView(fragment: CalreDexViewerBaseFragment) : BaseViewComponent(fragment) {
    private val shortClipViewModel: CalreDexViewerShortClipViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val alarmViewModel: CalreDexViewerShortClipAlarmViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val loginViewModel: ShortClipViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val loungeViewModel: ShortClipLoungeViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val headsUpViewModel: HeadsUpViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val rewardsViewModel: ShortClipRewardsViewModel by fragment.viewModels(ownerProducer = { fragment })
    /**
     * Building the alarm controller here reads alarmViewModel, so that view model is created as
     * soon as this component is constructed rather than on first use.
     */
    private val alarmAlert = AlarmController(fragment, alarmViewModel)

    /**
     * fragment.viewLifecycleOwner throws while the fragment has no view, so this component must be
     * built between the view's creation and its destruction.
     */
    init {
        // bindObservers covers the view-model-specific events; the loop then adds the page events
        // that every listed view model shares.
        bindObservers()
        listOf(shortClipViewModel, alarmViewModel, loginViewModel, loungeViewModel, headsUpViewModel, rewardsViewModel)
            .forEach(::bindPageEvents)
        // The alarm helper follows the view lifecycle, so it is detached with the view rather than
        // with the fragment.
        fragment.viewLifecycleOwner.lifecycle.addObserver(alarmViewModel.alarmHelperLifecycleObserver)
    }

    /**
     * What each of the page's view models asks of the page: its web pages open in the web modal
     * (a page's data goes back to the clip's view model), the channel's and lounge's pages open in
     * the web activity, and its messages show as toasts.
     */
    private fun bindPageEvents(viewModel: CalreDexBaseViewModel) {
        observeLiveData(viewModel.modalWebViewState, viewLifecycleOwner, ::showWebView)
        // Both the main state and the status state lead to the same channel opener, so either one
        // can open a channel page.
        observeLiveData(viewModel.mainStateLiveData, viewLifecycleOwner, ::openChannel)
        observeLiveData(viewModel.statusState, viewLifecycleOwner, ::openChannel)
        // A message whose text is null is dropped without a toast.
        observeLiveData(viewModel.dialogState, viewLifecycleOwner) { message ->
            message.text?.let { Toast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Each request builds a new modal. That modal closes itself when dismissed, so one modal's
     * listener never acts on another modal.
     */
    private fun showWebView(info: ModalWebViewRequestInfo) {
        // Through the modal provider, which hands on the data the page sends.
        val modal = ModalWebViewManager.createModalWebView(object : PurchaseTypeListener {
            override fun provideFragmentManager() = childManager
            override fun provideContainerId() = View.NO_ID
        })
        modal.show(info, object : WebViewListener {
            override fun onMessageReceived(json: String) = shortClipViewModel.onReceiveWebData(json)

            override fun onDismissed() = modal.close()
        })
    }

    /**
     * requireContext throws if the fragment is detached when the request arrives.
     */
    private fun openChannel(request: ChannelOpenRequest) {
        CommonWebViewProvider().open(fragment.requireContext(), request)
    }

    /** The player's start event, which a page plays again from: the page's error, if it has one, shows again. */
    private fun showPlayerError(event: Unit) {
        // This reads the current error instead of waiting for a new emission, so an error already
        // shown once appears again after each start event. A null value shows nothing.
        shortClipViewModel.errorLiveData.value?.let(::showError)
    }

    private fun bindObservers() {
        playerViewModel.run {
            // Each permission check result is passed to the permission dialog.
            observeLiveData(permissionCheck, viewLifecycleOwner) {
                showPermissionDialog(it)
            }
            observeLiveData(startEvent, viewLifecycleOwner) {
                showPlayerError(it)
            }
        }

        shortClipViewModel.run {
            // pageMessageState leads to the login dialog for four view models: this one, the alarm
            // view model, the login view model and the lounge view model.
            observeLiveData(pageMessageState, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
            observeLiveData(errorLiveData, viewLifecycleOwner) {
                showError(it)
            }
        }

        alarmViewModel.run {
            observeLiveData(pageMessageState, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
            // The emitted value is ignored; any emission opens the device notification settings
            // dialog.
            observeLiveData(showDeviceNaverNotificationSettingDialog, viewLifecycleOwner) {
                alarmAlert.showNotificationSettingDialog()
            }
            // The alarm alert receives the emitted value as it is.
            observeLiveData(showAlarmAlert, viewLifecycleOwner, alarmAlert::showAlarmAlert)
        }

        loginViewModel.run {
            observeLiveData(pageMessageState, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
        }

        loungeViewModel.run {
            // Each lounge name that is emitted opens a new lounge dialog.
            observeLiveData(loungeNameLiveData, viewLifecycleOwner) {
                showLoungeDialog(it)
            }
            observeLiveData(pageMessageState, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
        }
    }

    /**
     * The dialog's register, look-around and cancel buttons report back to the lounge view model,
     * which decides what happens next.
     */
    private fun showLoungeDialog(loungeName: String) {
        LiveDialogs.showLoungeDialog(
            childManager,
            loungeName,
            loungeViewModel::onClickLoungeDialogRegisterButton,
            loungeViewModel::onClickLoungeDialogLookAroundButton,
            loungeViewModel::onClickLoungeDialogCancelButton
        )
    }

}
