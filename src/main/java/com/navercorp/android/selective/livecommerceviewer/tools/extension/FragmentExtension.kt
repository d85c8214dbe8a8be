/*
 * Walks up the fragment tree to find an enclosing fragment of a given type, and adds fragments
 * through a transaction. findParentFragment is inline and reified so the type test works at run
 * time. A miss is reported through ParentFragmentNotFoundLogger before null is returned.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.ParentFragmentNotFoundLogger

/** The nearest fragment above this one that is a [T]; null (and logged) when there is none. */
inline fun <reified T> Fragment.findParentFragment(): T? {
    var parent = parentFragment
    // Checks the nearest ancestor first, so when two ancestors are a T the closer one wins; a
    // top-level fragment returns null at once.
    while (parent != null) {
        if (parent is T) return parent
        parent = parent.parentFragment
    }
    ParentFragmentNotFoundLogger(this).invoke()
    return null
}

/** The nearest fragment above [fragment] that is a [T]. */
@JvmName("findParentFragmentOf")
inline fun <reified T> findParentFragment(fragment: Fragment): T? = fragment.findParentFragment()

/** Adds [fragment] into the view [containerId]; on the back stack, back takes it off again. */
fun FragmentManager.addFragment(fragment: Fragment, containerId: Int, addToBackStack: Boolean = false) {
    // commit() runs the transaction later on the main thread, and throws if the manager has
    // already saved its state.
    beginTransaction().add(containerId, fragment).apply { if (addToBackStack) addToBackStack(null) }.commit()
}
