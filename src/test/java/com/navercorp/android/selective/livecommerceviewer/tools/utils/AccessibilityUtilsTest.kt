/*
 * Checks that setAccessibility makes a plain View report itself as android.widget.Button and label
 * its click action with the given string resource.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccessibilityUtilsTest {
    @Test
    fun aViewIsAnnouncedAsAButtonWithItsClickHint() {
        val context = RuntimeEnvironment.getApplication()
        val view = View(context)
        view.setAccessibility(AccessibilityRole.BUTTON, android.R.string.ok)

        // The node info is filled the same way the framework fills it for accessibility services.
        val info = AccessibilityNodeInfo.obtain()
        view.onInitializeAccessibilityNodeInfo(info)

        assertEquals("android.widget.Button", info.className)
        assertTrue(info.actionList.any {
            it.id == AccessibilityNodeInfo.ACTION_CLICK && it.label == context.getString(android.R.string.ok)
        })
    }
}
