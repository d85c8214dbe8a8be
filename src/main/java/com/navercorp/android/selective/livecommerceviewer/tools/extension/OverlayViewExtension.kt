/*
 * Forwarding wrappers that give the player overlays both receiver and plain-function forms of the
 * view helpers. They cover strings read from the view's context, setWidth and setHeight,
 * setVisible, and a throttled click. Each is a single call, so behaviour lives in the helpers they
 * forward to.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

/** The forms in which the player overlays call the view helpers. */
fun View.getString(@StringRes id: Int): String = context.getString(id)

fun getViewString(view: View, @StringRes id: Int): String = view.context.getString(id)

fun View.setLayoutWidth(width: Int) = setWidth(width)

fun View.setLayoutHeight(height: Int) = setHeight(height)

fun setWidth(view: View, width: Int) = view.setWidth(width)

fun setHeight(view: View, height: Int) = view.setHeight(height)

fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

/**
 * Uses the default 500 ms interval; call setThrottledClickListener directly for another.
 */
fun View.setThrottledClick(onClick: (View) -> Unit) = setThrottledClickListener(onClick = onClick)

fun isLandscape(context: Context): Boolean = context.isLandscape()

fun getDimens(context: Context, @DimenRes id: Int): Int = context.getDimens(id)
