package com.navercorp.android.selective.livecommerceviewer.tools.extension

import error.RetrofitError

/**
 * A class that holds an action together with its optional callbacks.
 *
 * @property action The main action to be executed.
 * @property onResult Optional callback invoked with the result of the action.
 * @property onCancelled Optional callback invoked with the error.
 */
class ActionWithCallbacks<T>(
        val action: suspend () -> T,
        val onResult: ((result: T) -> Unit)? = null,
        val onCancelled: ((error: RetrofitError) -> Unit)? = null
)
