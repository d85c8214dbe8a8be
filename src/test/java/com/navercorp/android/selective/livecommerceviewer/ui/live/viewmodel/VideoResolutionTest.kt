/*
 * Checks that VideoResolution reads its labels from resources, which is why setUp gives the SDK
 * its application context first, and that exactly two values are marked as Dolby.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoResolutionTest {

    @Before
    fun startSdk() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun optionsAreLabelledFromResourcesWithDolbyEntriesMarked() {
        // The labels "Auto" and "1080p" each appear twice, so a label alone does not identify a
        // value. isDolby tells the two entries apart.
        assertEquals(
            listOf("Auto", "1080p", "Auto", "1080p", "720p", "480p", "360p"),
            VideoResolution.values().map { it.label }
        )
        assertEquals(
            listOf(VideoResolution.AUTO_DOLBY, VideoResolution.RESOLUTION_1080P_DOLBY),
            VideoResolution.values().filter { it.isDolby }
        )
    }
}
