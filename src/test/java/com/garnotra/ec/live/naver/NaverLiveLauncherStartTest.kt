package com.garnotra.ec.live.naver

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.LiveViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.ReplayViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.ShortClipFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NaverLiveLauncherStartTest {

    private fun startHost(link: String): ExampleHostActivity =
        Robolectric.buildActivity(ExampleHostActivity::class.java, Intent().putExtra(ExampleHostActivity.EXTRA_LINK, link))
            .setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun openViewer(host: ExampleHostActivity): FragmentActivity {
        val started = shadowOf(host).nextStartedActivity
        val rootClass = Class.forName(started.component!!.className) as Class<FragmentActivity>
        return Robolectric.buildActivity(rootClass, started).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun pageOf(root: FragmentActivity): Fragment {
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        return pager.childFragmentManager.fragments.single()
    }

    @Suppress("DEPRECATION")
    private fun Fragment.requestInfo() = requireArguments().get("liveViewerRequestInfo") as CalreDexViewerRequestInfo

    private fun viewerUrl(path: String) = "https://view.example/externals/partner/$path"

    private fun link(url: String) = "calredex://start?url=" + android.net.Uri.encode(url)

    @Test
    fun liveLinkOpensTheRootOnALivePage() {
        val root = openViewer(startHost(link(viewerUrl("lives/1001?tr=ad"))))

        assertTrue(root is CalreDexViewerRootActivity)
        val page = pageOf(root)
        assertTrue(page is CalreDexViewerFragment)
        assertTrue(page.childFragmentManager.fragments.single() is LiveViewerFragment)
        val request = page.requestInfo()
        assertEquals(LiveViewerType.LIVE, request.viewerType)
        assertEquals(viewerUrl("lives/1001?tr=ad"), request.url)
        // The service id comes from the path of the decoded link.
        assertEquals("partner", ShoppingLiveViewerSdkConfigsManager.configs.serviceAppName)
        assertTrue(CalreDexSettings.viewerStarted)
        assertEquals(1001L, CalreDexSettings.currentBroadcastId)
    }

    @Test
    fun replayLinkOpensAReplayPage() {
        val page = pageOf(openViewer(startHost(link(viewerUrl("replays/2002")))))

        assertTrue(page is ReplayViewerFragment)
        assertEquals(LiveViewerType.REPLAY, page.requestInfo().viewerType)
    }

    @Test
    fun shortClipLinkOpensAShortClipPage() {
        val page = pageOf(openViewer(startHost(link(viewerUrl("shortclips/3003")))))

        assertTrue(page is ShortClipFragment)
        assertEquals(3003L, page.requestInfo().shortClipId)
    }

    @Test
    fun aStartLinkWithoutUrlStartsNothing() {
        val host = startHost("calredex://start?id=1")

        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun finishViewerClosesTheViewerAndTellsTheHost() {
        val host = startHost(link(viewerUrl("lives/1001")))
        val controller = shadowOf(host).nextStartedActivity.let {
            Robolectric.buildActivity(CalreDexViewerRootActivity::class.java, it).setup()
        }

        NaverLiveLauncher.finishViewer(host)

        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertFalse(CalreDexSettings.viewerStarted)
        assertEquals(0L, CalreDexSettings.currentBroadcastId)
        // The root forgets the closed viewer's request; the host's configs stay.
        assertNull(ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo)
        assertEquals("partner", ShoppingLiveViewerSdkConfigsManager.configs.serviceAppName)
    }

    @Test
    fun aBlankLinkDoesNotReplaceTheShownPage() {
        val root = openViewer(startHost(link(viewerUrl("replays/2002")))) as CalreDexViewerRootActivity
        val page = pageOf(root)

        root.changeLive(CalreDexViewerRequestInfo(" "))

        assertTrue(pageOf(root) === page)
        assertEquals(viewerUrl("replays/2002"), root.viewerRequestInfo?.url)
    }

    @Test
    fun loginAndWebViewRequestsReachTheMethodChannel() {
        val host = startHost(link(viewerUrl("lives/1001")))
        val root = openViewer(host)

        ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested("https://shop.example/cart")
        ShoppingLiveViewerSdkConfigsManager.login(pageOf(root), -1)

        val redirect = "https://shop.example/m/apps/navershoppinglive/naver_mobile_redirect.html?broadcast_id=1001"
        assertEquals(
            listOf(
                "loadMainWebViewUrl {url=https://shop.example/cart}",
                "loadMainWebViewUrl {url=https://shop.example/m/member/login.html?returnUrl=" + android.net.Uri.encode(redirect) + "}"
            ),
            host.methodChannel.invocations
        )
        // The login hand-off closes the viewer and the host activity.
        assertTrue(root.isFinishing)
        assertTrue(host.isFinishing)
    }
}
