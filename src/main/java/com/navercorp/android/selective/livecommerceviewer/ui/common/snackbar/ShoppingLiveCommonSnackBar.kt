/*
 * Holds, in a process-wide singleton, the action to run when the viewer leaves the screen, along
 * with a handle for dismissing the snack bar currently shown.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.snackbar

/**
 * The viewer's common snack bar: the action it holds for the moment the viewer leaves the screen
 * (the OS PiP runs it once it has started), and the dismissal of the one shown.
 */
object ShoppingLiveCommonSnackBar {

    /**
     * A single slot: setting a new callback replaces the old one, and null clears it.
     */
    private var callback: (() -> Unit)? = null

    /** Dismisses the snack bar on screen, if one is. */
    var dismissAction: (() -> Unit)? = null

    fun getCallback(): (() -> Unit)? = callback

    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }
}
