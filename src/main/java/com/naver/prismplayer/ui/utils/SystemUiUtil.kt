/*
 * Sets the player container's system UI visibility flags and fitsSystemWindows, then zeroes its
 * padding. getSystemUiVisibilityFlags supplies the full-screen flags and adds navigation-hiding
 * flags only when hasNavigationBar reports a bar. That check calls the hidden window manager
 * service through reflection, and its result is cached in file-level state for the process.
 * applyPlayerAreaInsets and setSystemUiVisible both apply visibility first, then
 * fitsSystemWindows, then padding.
 */
package com.naver.prismplayer.ui.utils

import android.os.IBinder
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.view.View.SYSTEM_UI_FLAG_VISIBLE
import com.naver.prismplayer.logger.Logger

private const val TAG = "SystemUiUtil"

/**
 * Cache for hasNavigationBar(): once navigationBarChecked is true, the reflective lookup is not
 * repeated.
 */
private var navigationBarChecked = false
private var hasNavigationBar = false
private val lock = Object()

/**
 * Applies the system UI visibility and fitsSystemWindows setting to the player container
 * and clears its padding.
 */
fun applyPlayerAreaInsets(playerContainer: View, fitControllerToWindows: Boolean, useSystemUiVisibility: Boolean) {
    val uiVisibility = if (useSystemUiVisibility) getSystemUiVisibilityFlags() else SYSTEM_UI_FLAG_VISIBLE

    setPlayerAreaSystemUiVisibility2(playerContainer, uiVisibility)

    setControllerFitsSystemWindows(playerContainer, fitControllerToWindows)

    playerContainer.setPadding(0, 0, 0, 0)
}

private fun setControllerFitsSystemWindows(view: View, fit: Boolean) {
    Logger.e(TAG, "controllerAreaFitsSystemWindows() : fit=$fit")
    view.fitsSystemWindows = fit
    // Asks the framework to dispatch window insets again so the new fitsSystemWindows value is
    // applied to the view.
    view.requestApplyInsets()
}

fun hasNavigationBar(): Boolean {
    if (navigationBarChecked)
        return hasNavigationBar
    try {
        // ServiceManager.getService("window") returns the window manager binder.
        // IWindowManager.Stub.asInterface wraps it so that hasNavigationBar can be invoked on it.
        val windowManagerService = Class.forName("android.os.ServiceManager")
            .getDeclaredMethod("getService", String::class.java)
            .invoke(null, "window")
        val windowManagerStub = Class.forName("android.view.IWindowManager\$Stub")
            .getDeclaredMethod("asInterface", IBinder::class.java)
            .invoke(null, windowManagerService as IBinder)
        val hasNavigationBarMethod = windowManagerStub.javaClass.getDeclaredMethod("hasNavigationBar")
        synchronized(lock) {
            hasNavigationBar = hasNavigationBarMethod.invoke(windowManagerStub) as Boolean
        }
    } catch (e: Exception) {
    }
    // Reached after a success or any exception. A failure leaves hasNavigationBar false, and the
    // check is still marked done, so it is not retried.
    synchronized(lock) {
        navigationBarChecked = true
    }
    return hasNavigationBar
}

private fun setPlayerAreaSystemUiVisibility2(view: View, visibility: Int) {
    Logger.e(TAG, "setPlayerAreaSystemUiVisibility() : visibility=$visibility")

    view.systemUiVisibility = visibility
}

@Deprecated("삭제 예정")
fun setSystemUiVisible(playerContainer: View, controllerVisible: Boolean) {
    Logger.e(TAG, "setSystemUiVisibility() : controllerVisible=$controllerVisible")
    // Both branches set fitsSystemWindows to false and clear padding; only the visibility differs.
    // A visible controller gets the full-screen flags, and a hidden controller gets
    // SYSTEM_UI_FLAG_VISIBLE.
    if (controllerVisible) {
        setPlayerAreaSystemUiVisibility2(playerContainer, getSystemUiVisibilityFlags())
        setControllerFitsSystemWindows(playerContainer, false)

        playerContainer.setPadding(0, 0, 0, 0)
    } else {
        setPlayerAreaSystemUiVisibility2(playerContainer, SYSTEM_UI_FLAG_VISIBLE)
        setControllerFitsSystemWindows(playerContainer, false)

        playerContainer.setPadding(0, 0, 0, 0)
    }
}

private fun getSystemUiVisibilityFlags(): Int {
    // With a navigation bar, HIDE_NAVIGATION and LAYOUT_HIDE_NAVIGATION are added. Without one,
    // only low profile and the fullscreen flags are used.
    val navigationBarFlag =
        if (hasNavigationBar()) SYSTEM_UI_FLAG_LOW_PROFILE or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        else SYSTEM_UI_FLAG_LOW_PROFILE or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    // IMMERSIVE_STICKY is added in both cases, so bars shown by a swipe hide again on their own.
    val fitsSystemWindowsWorkAroundFlag = navigationBarFlag or SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    return fitsSystemWindowsWorkAroundFlag
}
