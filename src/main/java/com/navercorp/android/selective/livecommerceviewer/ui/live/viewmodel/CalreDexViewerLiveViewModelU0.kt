/*
 * Adds a derived LiveData that emits each LiveInfoResult's title, or null when the result is null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import fenviria.viewer.liveinfo.LiveInfoResult

val LiveData<LiveInfoResult?>.CHANNEL_NAME: LiveData<String?> get() = this.map { it?.title }
