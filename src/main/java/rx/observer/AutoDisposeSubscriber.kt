package rx.observer

import android.util.Log
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import error.RetrofitError
import io.reactivex.subscribers.DisposableSubscriber
import logging.Logger

open class AutoDisposeSubscriber<T>(private val autoDispose: Boolean = true) : DisposableSubscriber<T>() {

  private val TAG = AutoDisposeSubscriber::class.java.simpleName

  /**
   * With autoDispose, onNext disposes after the first item, so only one item is ever delivered to
   * onItem.
   */
  private fun disposeIfAutoDispose() {
    if (autoDispose) {
      dispose()
    }
  }

  open fun onFinished() {
    // default implement
  }

  open fun onApiError(error: RetrofitError) {
    // default implement
  }

  open fun onItem(t: T) {
    // default implement
  }

  // method seal: do not override this method
  final override fun onComplete() {
    try {
      disposeIfAutoDispose()
      onFinished()
    } catch (e: Exception) {
      Logger.error(TAG, Log.getStackTraceString(e))
    }
  }

  // method seal: do not override this method
  final override fun onError(e: Throwable?) {
    // The Throwable may be null; it is passed to the converter as is. Errors in the handler are
    // logged and swallowed.
    try {
      disposeIfAutoDispose()
      onApiError(ApiErrorConverter.convert(e))
    } catch (e: Exception) {
      Logger.error(TAG, Log.getStackTraceString(e))
    }
  }

  // method seal: do not override this method
  final override fun onNext(t: T) {
    try {
      disposeIfAutoDispose()
      onItem(t)
    } catch (e: Exception) {
      Logger.error(TAG, Log.getStackTraceString(e))
    }
  }

}
