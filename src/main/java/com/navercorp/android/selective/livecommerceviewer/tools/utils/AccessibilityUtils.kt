/*
 * Sets how screen readers announce a view. AccessibilityUtils.setAccessibility installs a delegate
 * that reports the role's class name for the view and, when given a hint, adds a click action
 * labelled with that string. The View extensions all lead into it: setAccessibilityRole first sets
 * the content description from a string resource, then calls setAccessibility with no hint.
 * setAccessibilityInfo and applyRole only forward to setAccessibilityRole. Each call replaces any
 * delegate the view already had.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.annotation.StringRes

/** What a screen reader announces a view as. */
enum class AccessibilityRole(val className: String) {
    /**
     * Screen readers take the spoken role from the node's class name, so a view that reports
     * android.widget.Button is read as a button whatever its real class is.
     */
    BUTTON(Button::class.java.name),
}

object AccessibilityUtils {
    /**
     * Makes screen readers announce [view] as [role] and, with [hintId], read that text as what a
     * double tap does.
     */
    fun setAccessibility(view: View, role: AccessibilityRole, @StringRes hintId: Int? = null) {
        // A new delegate replaces the previous one, so when this is called twice only the last
        // role and hint remain.
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                // super fills the node with the view's own defaults first, and the class name is
                // then written over them.
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = role.className
                // With a null hint no labelled click action is added.
                hintId?.let {
                    // An action with the standard ACTION_CLICK id and a label sets what screen
                    // readers say a double tap does. The string is read each time the node is
                    // built.
                    info.addAction(
                        AccessibilityNodeInfo.AccessibilityAction(
                            AccessibilityNodeInfo.ACTION_CLICK,
                            host.context.getString(it),
                        )
                    )
                }
            }
        }
    }

    /** Announces [view] as [role] under the text of [contentDescriptionResId]. */
    fun setAccessibilityInfo(view: View, role: AccessibilityRole, @StringRes contentDescriptionResId: Int) =
        view.setAccessibilityRole(role, contentDescriptionResId)
}

/** [AccessibilityUtils.setAccessibility] for this view. */
fun View.setAccessibility(role: AccessibilityRole, @StringRes hintId: Int? = null) =
    AccessibilityUtils.setAccessibility(this, role, hintId)

/** Announces this view as [role] under the text of [contentDescriptionResId]. */
fun View.setAccessibilityRole(role: AccessibilityRole, @StringRes contentDescriptionResId: Int) {
    // The description is set before the role, so the resource string is what gets announced rather
    // than the view's own text.
    contentDescription = context.getString(contentDescriptionResId)
    // No hint is passed, so views set up this way get no labelled click action.
    setAccessibility(role)
}

/** [setAccessibilityRole] in the form the live overlay calls it. */
fun View.applyRole(role: AccessibilityRole, @StringRes contentDescriptionResId: Int) =
    setAccessibilityRole(role, contentDescriptionResId)
