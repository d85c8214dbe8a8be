/*
 * Makes a span clickable. A click runs action when it is set and does nothing otherwise. The text
 * is drawn underlined in colorRes or, when colorRes is null, in the default text color from
 * ChatStrings.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import resources.ChatStrings

internal class TextLinkSpan(
    private val context: Context,
    @ColorRes private val colorRes: Int? = null,
    private val action: (() -> Unit)?,
) : ClickableSpan() {
    override fun onClick(view: View) {
        action ?: return
        action.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(
            context,
            if (colorRes != null) colorRes else ChatStrings.ColorDefaults.DEFAULT_TEXT_COLOR
        )
        ds.isUnderlineText = true
    }
}
