/*
 * Connects the replay screen's view models to its dialogs, messages, alarm alert and URL opening.
 * Each LiveData exposed by playerViewModel and the eight fragment-scoped view models is observed
 * with viewLifecycleOwner and routed to one handler. Every observer is registered once, from init.
 * The More sheet and the report dialog are kept in fields, so that a later false value can close
 * the instance that a true value opened.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import androidx.fragment.app.viewModels
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseViewComponent
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.LiveDialogs
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.openUrl
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayPromotionViewModel

internal class CalreDexReplayViewController(fragment: CalreDexViewerBaseFragment, private val playerManager: CalreDexPrismPlayerManager) : BaseViewComponent(fragment) {

  private val replayViewModel: CalreDexViewerReplayViewModel by fragment.viewModels()

  private val chatViewModel: CalreDexViewerReplayChatViewModel by fragment.viewModels()

  private val stateViewModel: CalreDexViewerReplayMoreViewModel by fragment.viewModels()

  private val alarmViewModel: CalreDexViewerReplayAlarmViewModel by fragment.viewModels()

  private val likeViewModel: CalreDexViewerReplayLikeViewModel by fragment.viewModels()

  private val infoViewModel: CalreDexViewerReplayProductViewModel by fragment.viewModels()

  private val loungeViewModel: CalreDexViewerReplayLoungeViewModel by fragment.viewModels()

  private val recommendViewModel: ReplayPromotionViewModel by fragment.viewModels()

  /**
   * Passing alarmViewModel here reads the viewModels() delegate while the controller is being
   * built, not on first observation.
   */
  private val alarmAlertView = AlarmController(fragment, alarmViewModel)

  /** The More sheet and the report dialog this controller has open, to close them again. */
  private var moreDialog: ReplayMoreDialogFragment? = null
  private var reportDialog: ShoppingLiveViewerReportDialog? = null

  /**
   * Kotlin runs initializers in declaration order, so alarmAlertView and both dialog fields exist
   * before this block registers observers. The bound reference alarmAlertView::showAlarmAlert
   * would fail if this block ran first.
   */
  init {
    bindViewModels()
  }

  private fun bindViewModels() {
    playerViewModel.run {
      // playerViewModel, viewLifecycleOwner, childManager and the show* handlers are not declared
      // in this class.
      observeLiveData(permissionCheck, viewLifecycleOwner, ::showPermissionDialog)
      observeLiveData(errorState, viewLifecycleOwner) {
        showError(it)
      }
    }

    replayViewModel.run {
      observeLiveData(errorState, viewLifecycleOwner, ::showError)
      // The agreement error message is nullable, and null values show nothing.
      observeLiveData(agreementHelper.errorMessage, viewLifecycleOwner) {
        it?.let(::showMessage)
      }
    }

    chatViewModel.run {
      observeLiveData(reportEvent, viewLifecycleOwner) {
        // The dialog gets the reported event, and its callback asks chatViewModel to report the
        // comment by its commentNo.
        LiveDialogs.showChatReportDialog(it, childManager) {
          chatViewModel.reportComment(it.commentNo)
        }
      }
      observeLiveData(loginEvent, viewLifecycleOwner, ::showLoginRequiredDialog)
    }
    alarmViewModel.run {
      // Alarm, more, like, product, lounge and promotion view models all send their
      // pageMessageState to the same login-required dialog.
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
      observeLiveData(clearState, viewLifecycleOwner) {
        alarmAlertView.dismissAlarmAlert()
      }
      observeLiveData(showAlarmAlert, viewLifecycleOwner, alarmAlertView::showAlarmAlert)
    }
    stateViewModel.run {
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
      // A true option-visible value opens the More sheet, and false closes it (see
      // handleAlarmState).
      observeLiveData(getOptionVisible(), viewLifecycleOwner, ::handleAlarmState)
      // The replay-enabled value drives the report dialog: true opens it, false dismisses it.
      observeLiveData(getReplayEnabled(), viewLifecycleOwner, ::showReportDialog)
      observeLiveData(getShareUrl(), viewLifecycleOwner) {
        openUrl(fragment, it)
      }
    }

    likeViewModel.run {
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
    }

    infoViewModel.run {
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
    }

    loungeViewModel.run {
      // Each emitted lounge name opens a new lounge dialog.
      observeLiveData(loungeNameLiveData, viewLifecycleOwner) {
        showLoungeDialog(it)
      }
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
    }

    recommendViewModel.run {
      observeLiveData(pageMessageState, viewLifecycleOwner, ::showLoginRequiredDialog)
    }
  }

  private fun showLoungeDialog(loungeName: String) {
    // The register, look-around and cancel buttons are passed straight to loungeViewModel, so this
    // controller keeps no state for that dialog.
    LiveDialogs.showLoungeDialog(
      childManager,
      loungeName,
      loungeViewModel::onClickLoungeDialogRegisterButton,
      loungeViewModel::onClickLoungeDialogLookAroundButton,
      loungeViewModel::onClickLoungeDialogCancelButton
    )
  }

  private fun handleAlarmState(alarmState: Boolean) {
    if (alarmState) {
      // The sheet is given the player manager so it can act on the current player.
      moreDialog = ReplayMoreDialogFragment().also { it.showFor(childManager, playerManager) }
    } else {
      // A false state closes the sheet this controller opened.
      moreDialog?.hide()
      moreDialog = null
    }
  }

  private fun showReportDialog(reportEnabled: Boolean) {
    if (reportEnabled) {
      // The supplier reads the player position when the dialog calls it, not when the dialog
      // opens. It gives 0 when prismPlayer is null.
      reportDialog = ShoppingLiveViewerReportDialog(
        { playerManager.prismPlayer?.currentPosition ?: 0L }
      ).also { it.show(fragment.childFragmentManager, stateViewModel) }
    } else {
      // A false result (the report was sent) closes the report dialog this controller opened.
      reportDialog?.dismissAllowingStateLoss()
      // dismissAllowingStateLoss lets the dismissal go ahead after the fragment state is saved.
      // Clearing the field makes a repeated false do nothing.
      reportDialog = null
    }
  }
}
