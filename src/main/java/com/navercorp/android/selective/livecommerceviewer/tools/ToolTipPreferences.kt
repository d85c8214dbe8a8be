/*
 * In-memory flags only, with no storage behind them. Both reset to false whenever the process
 * starts again. Whoever shows or hides the tooltip sets the value through the setters, and
 * isVisibleAlarmToolTipAppLaunchOnce reads it back.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

/**
 * Tooltip flags that last for one run of the app: whether the alarm tooltip was already shown
 * since launch (a PiP round trip hands it back), and whether the replay tooltip was shown.
 */
object ToolTipPreferences {
    private var alarmToolTipShownSinceLaunch = false
    private var shown = false

    fun isVisibleAlarmToolTipAppLaunchOnce(): Boolean = alarmToolTipShownSinceLaunch

    fun setVisibleAlarmToolTipAppLaunchOnce(isVisibleAlarmToolTipAppLaunchOnce: Boolean) {
        alarmToolTipShownSinceLaunch = isVisibleAlarmToolTipAppLaunchOnce
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }
}
