/*
 * Maps a live info result to its profile URL; a null result yields null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.arch.core.util.Function
import fenviria.viewer.liveinfo.LiveInfoResult

class BroadcastProfileUrlMapper : Function<LiveInfoResult?, String?> {
    override fun apply(input: LiveInfoResult?): String? {
        return input?.profileUrl
    }
}
