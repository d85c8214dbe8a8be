/*
 * Links one OptionSheet to a bottom-sheet fragment in both directions. show stores the sheet in
 * the host and the host in the sheet's selection. The host then passes view creation and the
 * view-created callback on to the sheet. On dismissal the host clears the link first and then
 * notifies the sheet.
 */
package com.naver.prismplayer.ui.option

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The bottom sheet that shows an [OptionSheet]: the sheet makes its view and hears its dismissal. */
class DialogHost : BottomSheetDialogFragment() {
    private var sheet: OptionSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet is not kept across recreation, so a recreated host closes itself.
        if (sheet == null) dismissAllowingStateLoss()
    }

    /**
     * Without a sheet no view is made, which matches the recreated case that dismisses itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        sheet?.createView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sheet?.onViewCreated(view, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        sheet?.let {
            // The link is cleared before onDismiss, so the sheet is already unlinked inside its
            // own callback.
            it.selection = null
            it.onDismiss()
        }
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, sheet: OptionSheet): DialogHost =
            DialogHost().also { host ->
                host.sheet = sheet
                sheet.selection = host
                // The sheet's title is also used as the fragment tag.
                host.show(fragmentManager, sheet.title)
            }
    }
}
