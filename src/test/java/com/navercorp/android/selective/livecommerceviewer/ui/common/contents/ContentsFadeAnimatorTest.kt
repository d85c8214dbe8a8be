/*
 * Checks two alpha mappings from a drawer offset. Background alpha rises from a floor, giving 0.4
 * at offset 0.3 and 0.9 at offset 1. Viewer alpha is one minus the offset, giving 0.7 and then 0.
 * Each value is compared to within 1e-6.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentsFadeAnimatorTest {

    @Test
    fun openingTheContentsLayerDarkensItsBackgroundFromAFloorAndFadesTheViewerOut() {
        val background = View(RuntimeEnvironment.getApplication())
        val viewer = View(RuntimeEnvironment.getApplication())

        ContentsFadeAnimator.fadeContentsBackground(background, 0.3f)
        ContentsFadeAnimator.fadeViewerComponents(viewer, 0.3f)
        assertEquals(0.4f, background.alpha, 1e-6f)
        assertEquals(0.7f, viewer.alpha, 1e-6f)

        ContentsFadeAnimator.fadeContentsBackground(background, 1f)
        ContentsFadeAnimator.fadeViewerComponents(viewer, 1f)
        assertEquals(0.9f, background.alpha, 1e-6f)
        assertEquals(0f, viewer.alpha, 1e-6f)
    }
}
