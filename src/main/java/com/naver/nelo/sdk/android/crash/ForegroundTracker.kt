/*
 * Counts started activities and flushes AppLogger when that count falls to zero, meaning the app
 * has gone to the background. It also keeps the most recently created activity, ignoring
 * CrashReportDialog.
 */
package com.naver.nelo.sdk.android.crash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.utils.ContextHolder.logger
import java.lang.ref.WeakReference

internal object ForegroundTracker : Application.ActivityLifecycleCallbacks {

    /**
     * When moving between activities, the next one starts before the previous one stops. For
     * example: A starts (1), B starts (2), A stops (1). Only B stopping brings the count to 0 and
     * triggers a flush.
     */
    private var startedActivityCount = 0

    var currentActivity: WeakReference<Activity>? = null

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity is CrashReportDialog)
            return

        // Held weakly so a destroyed activity can still be garbage-collected.
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        logger.logDebug("onActivityStarted")
        startedActivityCount++
    }

    override fun onActivityStopped(activity: Activity) {
        try {
            logger.logDebug("onActivityStopped")
            startedActivityCount--
            if (startedActivityCount <= 0) {
                logger.logDebug("Foreground -> Background")
                onEnterBackground()
            }
        } catch (ex: Exception) {
            logger.logError("onActivityStopped error", ex)
        }
    }

    private fun onEnterBackground() {
        AppLogger.flush()
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }


}
