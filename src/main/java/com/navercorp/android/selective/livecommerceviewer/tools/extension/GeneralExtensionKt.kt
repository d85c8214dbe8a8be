package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.annotation.StringRes
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils

/** The value when this is true, else null: `isNotBlank().ifTrue(x) ?: fallback`. */
fun <T> Boolean.ifTrue(value: T): T? = if (this) value else null

/** A string resource of the viewer, read through the SDK's application context. */
fun getStringFromRes(@StringRes id: Int): String = ResourceUtils.getString(id)

/** The string [id] in this view's context. */
fun android.view.View.getStringFromView(@StringRes id: Int): String = context.getString(id)
