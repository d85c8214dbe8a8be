/*
 * Wraps a single-value observer so that success or failure first disposes the subscription when
 * autoDispose is set. It then passes the value to onResponse, or converts the failure and passes
 * it to onError. Subclasses override only those two hooks, and any exception thrown in them is
 * logged instead of being passed on.
 */
package rx.observer

import android.util.Log
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import error.RetrofitError
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import logging.Logger

open class AutoDisposeSingleObserver<T : Any>(private val autoDispose: Boolean = true) : SingleObserver<T> {
  private val TAG = AutoDisposeSingleObserver::class.java.simpleName
  /**
   * Set in onSubscribe. It stays null until then, and disposing does nothing while it is null.
   */
  private var disposable: Disposable? = null

  override fun onSubscribe(d: Disposable) {
    disposable = d
  }

  private fun disposeIfAutoDispose() {
    if (autoDispose) {
      disposable?.dispose()
    }
  }

  open fun onResponse(response: T) {
    // default implement
  }

  open fun onError(error: RetrofitError) {
    // default implement
  }

  final override fun onSuccess(t: T) {
    try {
      disposeIfAutoDispose()
      onResponse(t)
    } catch (e: Exception) {
      Logger.error(TAG, Log.getStackTraceString(e))
    }
  }

  final override fun onError(t: Throwable) {
    try {
      disposeIfAutoDispose()
      onError(ApiErrorConverter.convert(t))
    } catch (e: Exception) {
      Logger.error(TAG, Log.getStackTraceString(e))
    }
  }
}
