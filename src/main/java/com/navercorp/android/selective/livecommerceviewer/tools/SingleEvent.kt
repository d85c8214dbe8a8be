/*
 * Wraps a value so that only the first content() call gets it. Later calls get null, while
 * peekContent always returns the value and never marks it handled.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

/** A LiveData value that is to be handled once: [content] gives it the first time only. */
open class SingleEvent<out T>(private val value: T) {

    var hasBeenHandled: Boolean = false
        private set

    fun content(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return value
    }

    fun peekContent(): T = value
}
