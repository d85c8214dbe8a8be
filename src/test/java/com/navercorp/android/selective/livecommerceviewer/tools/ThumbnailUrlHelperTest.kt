/*
 * Checks how image URLs get a size type. toThumbnailUrl sends an image from an outside host
 * through ServiceUrls.thumbnailServer with its address quoted in src. An image already on a
 * service image host only gets a type parameter. appendSizeParam adds the phone or tablet type by
 * screen width, unless the URL already has a type.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ThumbnailUrlHelperTest {
    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // The thumbnail server address depends on the current phase, so the phase is fixed to REAL
        // before the expected URLs are built from it.
        ServiceUrls.currentPhase = BuildEnvironment.REAL
    }

    @Test
    fun aForeignImageGoesThroughTheProxyWithItsAddressQuoted() {
        assertEquals(
            "${ServiceUrls.thumbnailServer}/?type=f180_180_q90&src=%22https://shop.example/a.png%22&service=selective",
            "https://shop.example/a.png".toThumbnailUrl(ThumbnailType.SQUARE_MEDIUM),
        )
        // An empty address gives an empty result rather than a proxy URL with an empty src.
        assertEquals("", ThumbnailUrlHelper.buildProxyUrl("", "f100_100"))
    }

    @Test
    fun aServiceThumbnailTakesTheTypeAsAPlainParameter() {
        assertEquals(
            "https://images-a.example/p.jpg?type=f100_100",
            "https://images-a.example/p.jpg".toThumbnailUrl(ThumbnailType.SQUARE_SMALL),
        )
    }

    @Test
    fun theSizeParameterFollowsTheDeviceAndLeavesTypedForeignUrlsAlone() {
        assertEquals("https://x.example/a.png?type=s", ThumbnailUrlHelper.appendSizeParam("https://x.example/a.png", "s", "t"))
        // When a query is already present, the type is joined with an ampersand instead of a
        // question mark.
        assertEquals("https://x.example/dthumb/a?q=1&type=s", ThumbnailUrlHelper.appendSizeParam("https://x.example/dthumb/a?q=1", "s", "t"))
        // Only one type is passed here, and the URL already carries type=big, so it comes back
        // untouched.
        assertEquals("https://x.example/a.png?type=big", ThumbnailUrlHelper.appendSizeParam("https://x.example/a.png?type=big", "s"))
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun aTabletGetsTheTabletType() {
        // The sw720dp qualifier gives a tablet-width screen, so the second type argument, t, is
        // used.
        assertEquals("https://x.example/a.png?type=t", ThumbnailUrlHelper.appendSizeParam("https://x.example/a.png", "s", "t"))
    }
}
