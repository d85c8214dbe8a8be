/*
 * Provides a default ShoppingLiveResult, newly constructed on every read.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import result.ShoppingLiveResult

private val MESSAGE_RESULT_DEFAULT: ShoppingLiveResult get() = ShoppingLiveResult()
