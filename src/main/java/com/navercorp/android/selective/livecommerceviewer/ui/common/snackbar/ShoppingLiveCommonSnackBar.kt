package com.navercorp.android.selective.livecommerceviewer.ui.common.snackbar

/**
 * The viewer's common snack bar: the action it holds for the moment the viewer leaves the screen
 * (the OS PiP runs it once it has started).
 */
object ShoppingLiveCommonSnackBar {

    private var callback: (() -> Unit)? = null

    fun getCallback(): (() -> Unit)? = callback

    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }
}
