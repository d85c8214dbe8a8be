/*
 * LiveData observer that forwards a SingleEvent's content to the callback only when content()
 * returns non-null.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import androidx.lifecycle.Observer

class EventObserver<T> (
    private val onEventUnhandledContent: (T) -> Unit
) : Observer<SingleEvent<out T>> {

    override fun onChanged(event: SingleEvent<out T>) {
        event?.content()?.let {
            onEventUnhandledContent(it)
        }
    }
}
