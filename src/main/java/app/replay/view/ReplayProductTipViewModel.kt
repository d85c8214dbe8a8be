/*
 * Only isShowProductTip can be written, through setShowProductTip, and its LiveData alone has a
 * non-null type.
 */
package app.replay.view

import androidx.lifecycle.LiveData

/** The product tip over a clip: whether the clip has one, its title, and whether it shows. */
internal interface ReplayProductTipViewModel {
    val hasProductTip: LiveData<Boolean?>
    val productTipTitle: LiveData<String?>
    val isShowProductTip: LiveData<Boolean>

    fun setShowProductTip(show: Boolean)
}
