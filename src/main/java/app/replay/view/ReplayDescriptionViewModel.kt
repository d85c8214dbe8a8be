/*
 * Only descriptionText can change here, through updateDescription, and it is also the only
 * LiveData with a non-null type.
 */
package app.replay.view

import androidx.lifecycle.LiveData

/** The clip's description: whether it opens, its text from the clip, and the text shown now. */
internal interface ReplayDescriptionViewModel {
    val isDescriptionVisible: LiveData<Boolean?>
    val description: LiveData<String?>
    val descriptionText: LiveData<String>

    fun updateDescription(value: String)
}
