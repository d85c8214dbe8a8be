/*
 * Answers which process the code runs in and whether it is the app's main one. The main name comes
 * from the application info, falling back to a manifest meta-data entry when that is empty. The
 * current name comes from matching this pid against the running processes. isMainProcess compares
 * the two and leans towards true whenever either name is unknown.
 */
package com.naver.nelo.sdk.android.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import com.naver.nelo.sdk.android.logger.NeloLogger

object AppInfoUtils {
    /**
     * 同步获取当前进程的名称，一般就是当前app的包名。推荐使用
     *
     * @param context
     * @return 进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        var processName: String? = null

        try {
            val pid = Process.myPid()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

            // A missing activity manager or process list ends the lookup with null.
            val infos = activityManager?.runningAppProcesses ?: return null

            for (info in infos) {
                if (info == null) {
                    continue
                }

                // The first entry whose pid equals this process's pid gives the name; with no
                // match the result stays null.
                if (info.pid == pid) {
                    processName = info.processName

                    return processName
                }
            }
        } catch (e: Exception) {
            NeloLogger.logWarn(ContextHolder.context, "AppInfoUtils, getCurrentProcessName error", e)
        }

        return processName
    }

    /**
     * 获取当前进程名称
     * 可以获取安卓应用多进程的名称
     * @param context
     * @return processName
     */
    fun getProcessName(context: Context?): String {
        if (context == null) return "unknown"

        try {
            // This is the name declared for the application, not necessarily the running process.
            val processName = context.applicationInfo.processName

            if (processName.isEmpty()) {
                return "unknown process"
            }

            return processName
        } catch (exception: Exception) {
            NeloLogger.logWarn(ContextHolder.context, "AppInfoUtils, getProcessName error", exception)
        }

        return "unknown"
    }

    /**
     * 获取外部配置的主进程名称
     *
     * @param context
     * @return MainProcessName
     */
    @JvmStatic
    fun getMainProcessNameFromMeta(context: Context?): String? {
        if (context == null) {
            return ""
        }

        try {
            val appInfo = context.applicationContext
                .packageManager
                .getApplicationInfo(context.applicationContext.packageName, PackageManager.GET_META_DATA)

            // An absent meta-data bundle is replaced by an empty one so the lookup does not fail
            // on null.
            with(appInfo.metaData ?: Bundle()) {
                return "${this.getString("com.naver.nelo.sdk.android.MainProcessName")}"
            }
        } catch (e: Exception) {
            NeloLogger.logWarn(ContextHolder.context, "AppInfoUtils, getMainProcessNameFromMeta error", e)
        }

        return ""
    }

    /**
     * 获取主进程名称
     *
     * @param context
     * @return 当前进程名
     */
    fun getMainProcessName(context: Context?): String? {
        if (context == null) {
            return ""
        }

        try {
            val info = context.applicationContext.applicationInfo
            val processName = info.processName

            // An empty declared name falls back to the meta-data entry.
            return if (TextUtils.isEmpty(processName)) {
                getMainProcessNameFromMeta(context)
            } else {
                processName
            }
        } catch (exception: Exception) {
            NeloLogger.logWarn(ContextHolder.context, "AppInfoUtils, getMainProcessName error", exception)
        }

        return ""
    }

    /**
     * 判断当前进程是否是主进程
     *
     * @param context
     * @return
     */
    fun isMainProcess(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val mainProcessName = getMainProcessName(context)

        // With no main name to compare, the process is treated as main.
        if (TextUtils.isEmpty(mainProcessName)) {
            return true
        }

        val currentProcessName = getCurrentProcessName(context.applicationContext)

        // An unknown current name also counts as main; otherwise the names must match exactly, for
        // example "app" against "app:remote" gives false.
        return TextUtils.isEmpty(currentProcessName) || mainProcessName == currentProcessName
    }
}
