/*
 * Inflates a fixed top layout into itself on construction and remembers child views found by id
 * until clearViews empties the map.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import resources.R

class CalreDexCustomPipTopLayout @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val viewCache = mutableMapOf<Int, View>()

    init {
        LayoutInflater.from(context).inflate(R.layout.shopping_live_custom_pip_top_layout, this)
    }

    fun findCachedView(id: Int): View? {
        // An id that findViewById cannot resolve returns null and is not stored, so later calls
        // look it up again.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    fun clearViews() {
        viewCache.clear()
    }
}
