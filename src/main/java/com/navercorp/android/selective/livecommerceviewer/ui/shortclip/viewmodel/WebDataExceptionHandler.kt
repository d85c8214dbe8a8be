/*
 * Coroutine exception handler that logs each uncaught exception under the onReceiveDataFromWeb
 * label, with its message and stack trace, and does not rethrow it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger

/**
 * The caller supplies the context key, normally CoroutineExceptionHandler.Key, when building the
 * handler.
 */
class WebDataExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error(
            CalreDexViewerShortClipViewModel.TAG,
            "${CalreDexViewerShortClipViewModel.TAG} > onReceiveDataFromWeb > message : ${exception.message}",
            exception
        )
    }
}
