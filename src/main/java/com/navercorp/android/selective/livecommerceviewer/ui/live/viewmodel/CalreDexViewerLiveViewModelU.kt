/*
 * Supplies a coroutine exception handler that error-logs any uncaught throwable under an
 * onReceiveDataFromWeb label, and each read creates a new handler.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger

private val EXCEPTION_CAUGHT: CoroutineExceptionHandler
    get() = CoroutineExceptionHandler { _, throwable ->
        Logger.error(TAG, "CalreDexViewerLiveViewModel > onReceiveDataFromWeb > message : ${throwable.message}", throwable)
    }
