/*
 * Wraps runtime permission requests for a fragment. A caller passes permissions together with an
 * action, and the helper stores the action. The launcher's result callback then either runs the
 * action or shows a dialog whose positive button opens system settings. Only one pending action is
 * held, so a new request made before the previous result arrives replaces the earlier action.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import logging.Logger
import resource.R

class PermissionCheckHelper(private val fragment: Fragment) {
    companion object {
        private val TAG = PermissionCheckHelper::class.java.simpleName
    }

    private var pendingGrantAction: (() -> Unit)? = null
    /**
     * Registration happens during construction because the Activity Result API rejects
     * registrations made after the fragment is started, so the helper must be created early in the
     * fragment's life.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionResult(permissions)
    }

    @StringRes
    private fun getPermissionMessageRes(permission: String) = when (permission) {
        Manifest.permission.READ_EXTERNAL_STORAGE -> R.string.permission_storage_message
        Manifest.permission.CAMERA -> R.string.permission_camera_message
        else -> R.string.permission_default_message
    }

    /**
     * 권한 요청 결과 콜백
     */
    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // The first denied entry in map order decides the dialog text, and the action is dropped
        // without running; an empty result map counts as all granted and runs the action.
        permissions.forEach { (key, value) ->
            if (!value) {
                // 하나라도 권한이 허용되지 않았다면, 다이얼로그 표시
                showPermissionDialog(key)
                pendingGrantAction = null  // 다시 클린
                return
            }
        }
        // The action is not cleared after running, so it stays stored until the next request or
        // denial replaces it.
        pendingGrantAction?.invoke()
    }

    /**
     * 디바이스 설정 화면으로 설정
     */
    private fun openAppSettings() {
        // If opening this app's details screen throws, the general application list in settings is
        // opened instead; an exception from that second start is not caught here.
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse("package:${fragment.activity?.packageName}")
            }
            fragment.startActivity(intent)
        }.onFailure {
            Logger.warn(TAG, "showDeviceSetting error, it")
            val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            fragment.startActivity(intent)
        }
    }

    /**
     * 권한 허용을 요청하는 다이얼로그 표시
     */
    private fun showPermissionDialog(permission: String) {
        InsertDialog.Builder()
            .setTitleRes(R.string.permission_dialog_title)
            .setMessage(fragment.getString(getPermissionMessageRes(permission)))
            .setButtonLayout(InsertDialog.Builder.ButtonLayout.SINGLE_CLOSE)
            .setPositiveButton(R.string.permission_setting_button) { _, _ ->
                openAppSettings()
            }
            .setNegativeButton(R.string.permission_close_button)
            .build().show(fragment.childFragmentManager)
    }

    /**
     * 권한 요청 호출
     */
    fun requestPermission(permission: String, grantAction: () -> Unit) {
        requestPermissions(arrayOf(permission), grantAction)
    }

    fun requestPermissions(permissions: Array<String>, grantAction: () -> Unit) {
        // An empty array returns before the action is stored, so the action never runs for that
        // call.
        if (permissions.isEmpty()) {
            Logger.warn(TAG, "checkPermission error. permission is empty")
            return
        }
        // The action is stored before launching so the result callback can find it.
        pendingGrantAction = grantAction
        runCatching {
            permissionLauncher.launch(permissions)
        }.onFailure { throwable ->
            Logger.error(TAG, "checkPermission error. permission: $permissions", throwable)
            getPermissionMessageRes("")
        }
    }
}
