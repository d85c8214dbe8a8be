/*
 * Binds an optional title and message into the same text_insert layout that AmountInsert uses,
 * hiding each TextView when its value is null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import resources.R

/**
 * 기본 텍스트 컨텐츠
 */
open class TextInsert(
    private val title: String?,
    private val message: String? = null,
) : ContentInsert {

    override fun getLayoutId() = R.layout.text_insert

    override fun bind(rootView: View, inflater: LayoutInflater) {
        rootView.findViewById<TextView>(R.id.titleView)?.apply {
            setVisible(title != null)
            text = title
        }

        rootView.findViewById<TextView>(R.id.messageView)?.apply {
            // An empty message still shows the view; only null hides it.
            setVisible(message != null)
            text = message
        }
    }

}
