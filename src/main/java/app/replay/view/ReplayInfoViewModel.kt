/*
 * The interface is read-only and offers no way to set the title.
 */
package app.replay.view

import androidx.lifecycle.LiveData

/** The clip's title. */
internal interface ReplayInfoViewModel {
    val title: LiveData<String?>
}
