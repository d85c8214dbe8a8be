/*
 * Wraps a CheckBox that exists only after inflate, so reads before then return false and writes
 * are dropped. The settingState flag separates code-driven changes, which are silent, from the
 * user's taps, which are reported with the item's index.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox

/**
 * 다이얼로그의 체크할 수 있는 선택지 하나. 표시되는 문구가 곧 [key]다.
 * 사용자가 선택 상태를 바꾸면 (선택 여부, 순서)로 알린다.
 */
class DialogItem(
    val key: String,
    private val onChecked: ((isChecked: Boolean, index: Int) -> Unit)?,
    private val index: Int,
) {
    private var checkBox: CheckBox? = null
    /**
     * True only while the isChecked setter runs; CheckBox invokes its listener synchronously
     * inside setChecked, so the listener sees the flag.
     */
    private var settingState = false

    /** False, and not settable, until the item is inflated. Setting it is not reported as a change. */
    var isChecked: Boolean
        get() = checkBox?.isChecked == true
        set(value) {
            settingState = true
            checkBox?.isChecked = value
            settingState = false
        }

    /** Whether the user may change the item. */
    var isEnabled: Boolean
        get() = checkBox?.isEnabled == true
        set(value) {
            checkBox?.isEnabled = value
        }

    /**
     * Each call adds a new CheckBox to the container, and the item then reads and controls only
     * the latest one.
     */
    fun inflate(inflater: LayoutInflater, container: ViewGroup) {
        val view = CheckBox(inflater.context).apply {
            text = key
            setOnCheckedChangeListener { _, checked ->
                if (!settingState) onChecked?.invoke(checked, index)
            }
        }
        container.addView(view)
        checkBox = view
    }
}
