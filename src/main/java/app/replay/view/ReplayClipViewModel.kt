/*
 * The LiveData here is read-only. setShortClipResult is the only write, and clipStatus has no
 * setter in this interface.
 */
package app.replay.view

import androidx.lifecycle.LiveData
import shortclip.ClipStatus
import shortclip.ShortClipResult

/** The short clip a replay page shows, and its status. */
internal interface ReplayClipViewModel {
    val shortClipResult: LiveData<ShortClipResult?>
    val clipStatus: LiveData<ClipStatus?>

    fun setShortClipResult(shortClipResult: ShortClipResult?)
}
