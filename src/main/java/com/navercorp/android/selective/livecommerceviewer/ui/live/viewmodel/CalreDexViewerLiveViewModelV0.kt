package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * Each access builds a new mapped LiveData, so observers should keep one instance.
 */
val LiveData<LiveInfoResult?>.PROMOTION_BEFORE_URL get() = Transformations.map(this) { it?.broadcastProfileUrl }
