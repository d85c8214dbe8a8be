/*
 * Singleton factory that returns a new MutableLiveData of replay extra results, holding no value,
 * on every call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.MutableLiveData
import app.live.replay.CalreDexReplayExtraResult

internal object StateLiveDataFactory : () -> MutableLiveData<CalreDexReplayExtraResult?> {
    override fun invoke(): MutableLiveData<CalreDexReplayExtraResult?> {
        return MutableLiveData<CalreDexReplayExtraResult?>()
    }
}
