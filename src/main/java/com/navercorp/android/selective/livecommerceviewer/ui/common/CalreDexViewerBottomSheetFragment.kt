/*
 * Base for bottom sheet dialogs that own a fixed root layout and put a subclass layout, named by
 * resId, into its contents container. onCreateView inflates the root binding. onViewCreated then
 * runs setupDialog, which opens the sheet fully expanded and swaps in the subclass layout.
 * onDestroyView drops the binding, and each time the dialog is shown the sheet container's
 * background turns transparent.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.BottomSheetRootBinding
import logging.Logger
import resources.R

abstract class CalreDexViewerBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView; rootBinding throws outside that window.
     */
    private var _rootBinding: BottomSheetRootBinding? = null
    protected val rootBinding: BottomSheetRootBinding
        get() = _rootBinding!!

    /**
     * Layout resource that setupDialog inflates into the bottomSheetContents container.
     */
    abstract val resId: Int

    override fun getTheme() = R.style.CalreDexViewerBottomSheetDialogTheme

    /**
     * Final so every subclass shares the root binding; subclass content comes only through resId.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _rootBinding = BottomSheetRootBinding.inflate(inflater, container, false)
        return rootBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _rootBinding = null
    }

    /**
     * Subclasses that override must call super, otherwise setupDialog never runs and the contents
     * stay empty.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDialog()
    }

    fun hide() {
        // A failed dismiss is logged instead of thrown.
        runCatching {
            dismissAllowingStateLoss()
        }.onFailure {
            Logger.error(TAG, "CalreDexViewerBottomSheetFragment > hide() ==> ${it.message}", it)
        }
    }

    private fun setupDialog() {
        dialog?.apply {
            setOnShowListener { di ->
                makeDialogBackgroundTransparent(this, di)
            }
            val sheetDialog = this as? BottomSheetDialog
            sheetDialog?.behavior?.let { behavior ->
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        _rootBinding?.run {
            bottomSheetContents.let {
                // Cleared first so a repeated call leaves one copy of the content.
                it?.removeAllViews()
                it?.addView(
                    LayoutInflater.from(it.context)
                        .inflate(resId, it, false)
                )
            }
        }
    }

    companion object {
        private val TAG = CalreDexViewerBottomSheetFragment::class.java.simpleName

        private fun makeDialogBackgroundTransparent(dialog: Dialog, di: DialogInterface) {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
