/*
 * Listener that is handed a short clip for its product list and a description text; both callbacks
 * default to doing nothing.
 */
package app.replay.view

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerListener
import shortclip.ShortClipResult

internal interface ProductListView: LiveViewerListener {
    fun showProductList(shortClip: ShortClipResult) {}
    fun showDescription(description: String) {}
}
