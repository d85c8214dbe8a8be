/*
 * A stateless TransformationMethod that hands the source back unchanged and ignores focus changes.
 * Setting it on a TextView replaces whatever transformation a style set, and the single object can
 * serve many views.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.graphics.Rect
import android.text.method.TransformationMethod
import android.view.View

/**
 * Shows a text view's text exactly as set: no all-caps, password or other transformation that a
 * style may bring.
 */
object NoTransformation : TransformationMethod {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? = source

    override fun onFocusChanged(
        view: View?,
        sourceText: CharSequence?,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?,
    ) = Unit
}
