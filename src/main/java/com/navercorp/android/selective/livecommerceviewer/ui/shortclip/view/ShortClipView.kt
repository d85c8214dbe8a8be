package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.fragment.app.viewModels
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseViewComponent
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.LiveDialogs
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel

/**
 * Binds every observer in init, so one instance serves one view lifecycle; building a second
 * instance on the same fragment would register duplicate observers.
 */
class ShortClipView(fragment: CalreDexViewerBaseFragment) : BaseViewComponent(fragment) {
    /**
     * Each view model is scoped to this fragment, so other components using the same owner share
     * these instances and their LiveData.
     */
    private val shortClipViewModel: CalreDexViewerShortClipViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val alarmViewModel: CalreDexViewerShortClipAlarmViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val loginViewModel: ShortClipViewModel by fragment.viewModels(ownerProducer = { fragment })
    private val loungeViewModel: ShortClipLoungeViewModel by fragment.viewModels(ownerProducer = { fragment })
    /**
     * Reading alarmViewModel here resolves that lazy delegate while this component is constructed,
     * not on first event.
     */
    private val alarmAlert = AlarmController(fragment, alarmViewModel)

    init {
        bindObservers()
    }

    /**
     * Four view models each expose pageMessageLiveData, and all of them route to the same login
     * dialog, so a login prompt can come from any of these sources.
     */
    private fun bindObservers() {
        playerViewModel.run {
            observeLiveData(permissionCheck, viewLifecycleOwner) {
                requestPermissionCheck(it)
            }
            observeLiveData(mutableStartEvent, viewLifecycleOwner) {
                showPlayerError(it)
            }
        }

        shortClipViewModel.run {
            observeLiveData(pageMessageLiveData, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
            observeLiveData(errorLiveData, viewLifecycleOwner) {
                showError(it)
            }
        }

        alarmViewModel.run {
            observeLiveData(pageMessageLiveData, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
            observeLiveData(showDeviceNaverNotificationSettingDialog, viewLifecycleOwner) {
                alarmAlert.showNotificationSettingDialog()
            }
            // Values from showAlarmAlert go straight to the controller, with no handling in this
            // class.
            observeLiveData(showAlarmAlert, viewLifecycleOwner, alarmAlert::showAlarmAlert)
        }

        loginViewModel.run {
            observeLiveData(pageMessageLiveData, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
        }

        loungeViewModel.run {
            observeLiveData(loungeNameLiveData, viewLifecycleOwner) {
                showLoungeDialog(it)
            }
            observeLiveData(pageMessageLiveData, viewLifecycleOwner) {
                showLoginRequiredDialog(it)
            }
        }
    }

    /**
     * The dialog's register, look-around and cancel buttons call back into loungeViewModel, so the
     * outcome of the dialog is decided there.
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
