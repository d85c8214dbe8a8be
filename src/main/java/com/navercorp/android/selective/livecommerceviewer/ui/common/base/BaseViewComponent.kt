/*
 * Base for view components that sit on a viewer fragment and share its state. Its playerViewModel
 * comes from fragment.viewModels(), so it uses the fragment's store and factory and gets the same
 * CalreDexPlayerViewModel the fragment itself holds. Every dialog here is shown on the fragment's
 * child FragmentManager. Error and finish dialogs end the viewer, and the login dialogs hand the
 * fragment to the SDK config manager's login.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import resources.ChatStrings
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.LiveDialogs
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel

/**
 * Base class for a view component.
 */
internal abstract class BaseViewComponent(val fragment: CalreDexViewerBaseFragment) {

    /**
     * CalreDexPlayerViewModel
     */
    val playerViewModel: CalreDexPlayerViewModel by fragment.viewModels()

    /**
     * 하위 뷰를 담당하는 FragmentManager
     */
    val childManager: FragmentManager
        get() = fragment.childFragmentManager

    /**
     * 뷰 수명에 맞게 작동하는 LifecycleOwner
     */
    val viewLifecycleOwner: LifecycleOwner
        get() = fragment.viewLifecycleOwner

    /**
     * login activity 호출
     */
    private fun login() {
        ShoppingLiveViewerSdkConfigsManager.login(fragment = fragment, requestLoginType = -1)
    }

    /**
     * finish activity 호출
     */
    private fun finishViewer() {
        // This finishes the activity only when the host is a CalreDexViewerRootActivity; inside
        // any other activity the call does nothing.
        fragment.finishRootActivity()
    }

    /**
     * 메시지 다이얼로그를 표시한다.
     * @param message 메시지
     */
    fun showMessageDialog(message: String) {
        // The title is always the error title, and the single button has no callback of its own,
        // so closing the dialog only dismisses it.
        InsertDialog.Builder()
                .setTitle(ResourceUtils.getString(ChatStrings.error_dialog_title))
                .setMessage(message)
                .setButtonLayout(InsertDialog.Builder.ButtonLayout.SINGLE)
                .build()
                .show(childManager)
    }

    /**
     * 에러 다이얼로그를 표시한다.
     * @param error ErrorInfo
     */
    fun showError(error: ErrorInfo) {
        // When the error needs login, dismissing the dialog starts login; for any other error,
        // dismissing finishes the viewer.
        val onDismissClicked: () -> Unit = if (error.isLoginRequired()) { { login() } } else { { finishViewer() } }
        // The first callback always finishes the viewer, whatever the error; only the second one
        // depends on isLoginRequired.
        LiveDialogs.showErrorDialog(childManager, error, { finishViewer() }, onDismissClicked)
    }

    /**
     * 로그인 또는 본인인증이 필요한 경우
     * @param bodyText 다이얼로그 메시지
     */
    fun showLoginRequiredDialog(bodyText: String) {
        LiveDialogs.showMessageDialog(childManager, bodyText) {
            // Certification is requested only when bodyText equals the certification message
            // string exactly, so any other text, a login message for example, starts a plain
            // login.
            ShoppingLiveViewerSdkConfigsManager.login(
                fragment = fragment,
                requestLoginType = -1,
                isCertification = bodyText == ResourceUtils.getString(ChatStrings.certification_required_message)
            )
        }
    }

    /**
     * 권한 허용 요청 다이얼로그
     * @param checkPermission 권한 체크 함수
     */
    fun showPermissionDialog(checkPermission: () -> Unit) {
        // A null service name from the config manager falls back to the default name string.
        val externalServiceName =
            ShoppingLiveViewerSdkConfigsManager.getExternalServiceName() ?: ResourceUtils.getString(
                    ChatStrings.external_service_name_default
            )
        val message = ResourceUtils.getFormattedString(ChatStrings.please_react_access, externalServiceName)

        // Only the positive button is given a callback; the second button of the DOUBLE layout
        // adds no action here.
        InsertDialog.Builder()
                .setTitleRes(ChatStrings.storage_access)
                .setMessage(message)
                .setButtonLayout(InsertDialog.Builder.ButtonLayout.DOUBLE)
                .setPositiveButton { _, _ ->
                    checkPermission()
                }
                .build()
                .show(childManager)
    }

    /**
     * 종료 다이얼로그
     * @param error 에러
     */
    fun showFinishDialog(error: ErrorInfo) {
        // An error without a liveType shows no dialog and returns silently.
        val liveType = error.liveType ?: return
        // Confirm finishes whichever activity hosts the fragment, not only
        // CalreDexViewerRootActivity as finishViewer does.
        InsertDialog.Builder()
                .setTitle(liveType.title)
                .setMessage(liveType.message)
                .setButtonLayout(InsertDialog.Builder.ButtonLayout.SINGLE)
                .setPositiveButton { _, _ -> fragment.activity?.finish() }
                .build()
                .show(childManager)
    }
}
