/*
 * A login prompt. `show` adds it under a fixed tag unless a fragment with that tag is already
 * present. The message travels in the arguments, and the confirm button forwards the viewer's URL
 * to the event listener from the SDK configs.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager

/** Asks the user to log in; confirming hands the login to the host app with the viewer's URL. */
class LoginDialogFragment : DialogFragment() {

    /**
     * The message is read from the arguments, so a recreated dialog shows it again. Without an
     * event listener, confirming does nothing; with no request info, the URL sent is an empty
     * string. Cancel only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(KEY_MESSAGE))
            .setPositiveButton("로그인") { _, _ ->
                ShoppingLiveViewerSdkConfigsManager.configs.getCalreDexEventListener()
                    ?.onLoginRequested(ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo?.url.orEmpty())
            }
            .setNegativeButton("취소", null)
            .create()

    companion object {
        private const val KEY_MESSAGE = "message"
        private const val TAG = "LoginDialogFragment"

        fun show(fragmentManager: FragmentManager, message: String) {
            // Returns without adding anything when a fragment with this tag is already in the
            // manager.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            LoginDialogFragment().apply { arguments = Bundle().apply { putString(KEY_MESSAGE, message) } }
                .show(fragmentManager, TAG)
        }
    }
}
