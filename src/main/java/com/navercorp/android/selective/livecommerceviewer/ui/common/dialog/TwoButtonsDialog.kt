/*
 * Holds a dialog's resources and callbacks; each show call builds and shows a new AlertDialog in
 * the fragment's context.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * 제목, 메시지와 확인/취소 두 버튼의 다이얼로그. 버튼으로만 닫히므로 둘 중 하나의 콜백이 꼭 불린다.
 */
class TwoButtonsDialog(
    @StringRes private val titleId: Int,
    private val message: String,
    @StringRes private val positiveButtonTextId: Int,
    private val positiveButtonCallback: () -> Unit,
    @StringRes private val negativeButtonTextId: Int,
    private val negativeButtonCallback: () -> Unit,
) {
    fun show(fragment: Fragment) {
        // A fragment without a context, such as a detached one, shows nothing, and neither
        // callback runs.
        val context = fragment.context ?: return
        AlertDialog.Builder(context)
            .setTitle(titleId)
            .setMessage(message)
            .setPositiveButton(positiveButtonTextId) { _, _ -> positiveButtonCallback() }
            .setNegativeButton(negativeButtonTextId) { _, _ -> negativeButtonCallback() }
            .setCancelable(false)
            .show()
    }
}
