/*
 * A dialog that shows the lounge URL in a plain `WebView`, with register and look-around buttons.
 * The URL is kept in the arguments, but the two callbacks live only in fields that `show` sets
 * before the dialog is shown.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the broadcast's lounge page and offers to register to it or to look around. The callbacks
 * are not kept across a recreation: a recreated dialog closes itself.
 */
class LoungeDialogFragment : DialogFragment() {

    /**
     * Neither callback is saved in the arguments, so both are null after a recreation.
     */
    private var onRegister: (() -> Unit)? = null
    private var onLookAround: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null `onRegister` marks an instance rebuilt without its callbacks, and that instance
        // is dismissed.
        if (onRegister == null) dismissAllowingStateLoss()
        // A missing URL argument loads an empty string.
        val page = WebView(requireContext()).apply {
            loadUrl(requireArguments().getString(KEY_URL).orEmpty())
        }
        // Each button invokes its callback if one is set; as with any `AlertDialog` button,
        // pressing it also closes the dialog.
        return AlertDialog.Builder(requireContext())
            .setView(page)
            .setPositiveButton("라운지 가입") { _, _ -> onRegister?.invoke() }
            .setNegativeButton("둘러보기") { _, _ -> onLookAround?.invoke() }
            .create()
    }

    companion object {
        private const val KEY_URL = "loungeUrl"
        private const val TAG = "LoungeDialogFragment"

        fun show(
            fragmentManager: FragmentManager,
            loungeUrl: String,
            onRegister: () -> Unit,
            onLookAround: () -> Unit,
        ) {
            // When a fragment with this tag already exists, the call returns without showing a new
            // dialog or replacing the existing callbacks.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            LoungeDialogFragment().apply {
                arguments = Bundle().apply { putString(KEY_URL, loungeUrl) }
                this.onRegister = onRegister
                this.onLookAround = onLookAround
            }.show(fragmentManager, TAG)
        }
    }
}
