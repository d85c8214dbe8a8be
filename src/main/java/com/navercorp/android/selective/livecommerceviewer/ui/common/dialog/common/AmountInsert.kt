/*
 * Fills the shared text_insert layout with a title and an amount split into a minutes field and a
 * seconds field through the millisToMinutes and getSecondsOfMinute extensions, then hides the
 * inputLayout section. Each view lookup is null-safe, so a view the layout lacks is skipped.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getSecondsOfMinute
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.millisToMinutes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import resources.R

/**
 * 시간 등의 금액 컴포넌트를 구성하는 컴포넌트.
 */
open class AmountInsert(
    private val title: String?,
    private val amount: Long,
) : ContentInsert {

    override fun getLayoutId() = R.layout.text_insert

    override fun bind(rootView: View, inflater: LayoutInflater) {
        rootView.findViewById<TextView>(R.id.titleView)?.apply {
            // Only a null title hides the view; an empty string still leaves it visible.
            setVisible(title != null)
            text = title
        }

        // Both fields are filled once at bind time, and nothing in this class reads edits back
        // into amount.
        rootView.findViewById<EditText>(R.id.minutesView)?.apply {
            setText(amount.millisToMinutes().toString())
        }

        rootView.findViewById<EditText>(R.id.secondsView)?.apply {
            setText(amount.getSecondsOfMinute().toString())
        }

        rootView.findViewById<LinearLayout>(R.id.inputLayout)?.apply {
            hide()
        }
    }

}
