/*
 * Drives the viewer's start from end to end under Robolectric. The host activity hands a deep link
 * to the launcher, the test builds the activity that was started, and the shown page is checked
 * against the requests the local viewer server received and the media its player plays. setUp
 * starts the server for each test. Opened viewers are kept in viewers so tearDown can destroy them
 * before the server stops.
 */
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
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import analytics.AnalyticsEvent
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexStatusListener
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import viewerserver.ViewerServer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.TestMedia

/** The start as a user takes it: the host hands a link on, and the viewer shows its page from the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class NaverLiveLauncherStartTest {

    /**
     * Started afresh before each test; its requests and state hold what the viewer sent it.
     */
    private lateinit var server: ViewerServer
    /**
     * Every viewer opened through openViewer, so tearDown can destroy each one.
     */
    private val viewers = mutableListOf<ActivityController<FragmentActivity>>()

    @Before
    fun setUp() {
        server = LocalViewerApi.startStandIn()
    }

    @After
    fun tearDown() {
        // Viewers are destroyed first, while the server is still running.
        viewers.forEach { it.destroy() }
        LocalViewerApi.stop(server)
    }

    /**
     * setup takes the host through onCreate, where it passes the link to the launcher.
     */
    private fun startHost(link: String): ExampleHostActivity =
        Robolectric.buildActivity(ExampleHostActivity::class.java, Intent().putExtra(ExampleHostActivity.EXTRA_LINK, link))
            .setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun openViewer(host: ExampleHostActivity): FragmentActivity {
        // Robolectric records started activities instead of launching them; the recorded intent
        // names the viewer's root class.
        val started = shadowOf(host).nextStartedActivity
        val rootClass = Class.forName(started.component!!.className) as Class<FragmentActivity>
        // The built viewer is kept for teardown. The main looper is then idled so posted work,
        // such as fragment transactions, runs before the test looks.
        return Robolectric.buildActivity(rootClass, started).setup().also { viewers += it }.get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs the viewer until the shown page's player plays. */
    private fun playerOf(root: FragmentActivity): PrismPlayerApi {
        // Looks up the page again on each poll, since the resumed page may change while the media
        // runs.
        TestMedia.runUntil { (pageOf(root) as CalreDexViewerBaseFragment).getPrismPlayerManager()?.prismPlayer?.state == PlayerState.PLAYING }
        return (pageOf(root) as CalreDexViewerBaseFragment).getPrismPlayerManager()!!.prismPlayer!!
    }

    /**
     * Matches by prefix, so a path ending in ? selects only that resource: /v1/broadcast/1001?
     * does not match /v1/broadcast/1001/playback.
     */
    private fun requested(path: String) = server.requests.any { it.startsWith("GET $path") }

    /** The page shown: the pager's resumed one. */
    private fun pageOf(root: FragmentActivity): Fragment {
        // The root holds exactly one fragment, the pager; single throws if there are none or
        // several.
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        // Only the page on screen is resumed, so single picks it out.
        return pager.childFragmentManager.fragments.single { it.isResumed }
    }

    @Suppress("DEPRECATION")
    private fun Fragment.requestInfo() = requireArguments().get("liveViewerRequestInfo") as CalreDexViewerRequestInfo

    private fun viewerUrl(path: String) = "https://view.example/externals/partner/$path"

    /**
     * The viewer URL is encoded so its own query stays inside the url parameter.
     */
    private fun link(url: String) = "calredex://start?url=" + android.net.Uri.encode(url)

    @Test
    fun liveLinkOpensTheRootOnALivePageThatPlaysTheLive() {
        val root = openViewer(startHost(link(viewerUrl("lives/1001?tr=ad"))))

        // The launcher starts the viewer's root activity.
        assertTrue(root is CalreDexViewerRootActivity)
        val page = pageOf(root)
        assertTrue(page is CalreDexViewerFragment)
        // The page holds the live fragment as its only child.
        assertTrue(page.childFragmentManager.fragments.single() is LiveViewerFragment)
        val request = page.requestInfo()
        assertEquals(LiveViewerType.LIVE, request.viewerType)
        assertEquals(viewerUrl("lives/1001?tr=ad"), request.url)
        // The service id comes from the path of the decoded link.
        assertEquals("partner", ShoppingLiveViewerSdkConfigsManager.configs.serviceAppName)
        // Opening a live records that the viewer has started and which broadcast it shows.
        assertTrue(CalreDexSettings.viewerStarted)
        assertEquals(1001L, CalreDexSettings.currentBroadcastId)
        // The live's info and stream come from the server; its stream plays.
        assertEquals("${server.baseUrl}/media/live-1001.m3u8", playerOf(root).source?.url)
        // The trailing ? separates the broadcast info request from the playback request, and both
        // must have been made.
        assertTrue(requested("/v1/broadcast/1001?") && requested("/v1/broadcast/1001/playback"))
    }

    @Test
    fun aLinkOutsideAnExternalServiceStartsTheViewerWithNoServiceId() {
        // This URL has no externals segment, so the service app name stays empty.
        val root = openViewer(startHost(link("https://view.example/lives/1001")))

        assertTrue(root is CalreDexViewerRootActivity)
        assertEquals("", ShoppingLiveViewerSdkConfigsManager.configs.serviceAppName)
        assertEquals("${server.baseUrl}/media/live-1001.m3u8", playerOf(root).source?.url)
    }

    @Test
    fun theViewerInstallsItsOwnPlayerOnceAndAPlayerTheHostInstalledFirstStays() {
        // A player installed before the viewer starts must still be the one in place afterwards.
        val hostsPlayer = installFakeConfig().let { PrismPlayerApi.player }
        openViewer(startHost(link(viewerUrl("replays/2001"))))
        assertSame(hostsPlayer, PrismPlayerApi.player)

        // Clearing the shared player lets the viewer install its own on the next start.
        PrismPlayerApi.sharedPlayer = null
        val root = openViewer(startHost(link(viewerUrl("lives/1001"))))
        val viewersPlayer = PrismPlayerApi.player
        // The viewer's config: its service's id and name, and its players, on which the live plays.
        assertEquals(22032 to "SELECTIVE", viewersPlayer.serviceId to viewersPlayer.name)
        // The engine factory is the viewer's own.
        assertTrue(viewersPlayer.engineFactory is CalreDexPlayerConfig.CalreDexPlayerFactory)
        assertEquals("${server.baseUrl}/media/live-1001.m3u8", playerOf(root).source?.url)
        // A further start finds the viewer's player already installed and leaves it as it is.
        openViewer(startHost(link(viewerUrl("lives/1002"))))
        assertSame(viewersPlayer, PrismPlayerApi.player)
    }

    @Test
    fun replayLinkOpensAReplayPageThatPlaysTheReplay() {
        val root = openViewer(startHost(link(viewerUrl("replays/2001"))))

        assertTrue(pageOf(root) is ReplayViewerFragment)
        assertEquals(LiveViewerType.REPLAY, pageOf(root).requestInfo().viewerType)
        assertEquals("${server.baseUrl}/media/vod-2001.m3u8", playerOf(root).source?.url)
        // The replay's video is looked up through hls-url with its vid before it plays.
        assertTrue(requested("/v1/broadcast/2001?") && requested("/v2/video/hls-url?vid=vod-2001"))
    }

    @Test
    fun shortClipLinkOpensAShortClipPageThatPlaysTheClip() {
        val root = openViewer(startHost(link(viewerUrl("shortclips/3001"))))

        assertTrue(pageOf(root) is ShortClipFragment)
        // The clip id from the link's path reaches the page's request.
        assertEquals(3001L, pageOf(root).requestInfo().shortClipId)
        assertEquals("${server.baseUrl}/media/clip-3001.wav", playerOf(root).source?.url)
        assertTrue(requested("/v1/shortclip/3001?") && requested("/v2/video/hls-url?vid=clip-3001"))
    }

    @Test
    fun aSwipeUpShowsThePagersNextBroadcastAndTellsTheHost() {
        val host = startHost(link(viewerUrl("lives/1001")))
        val changes = mutableListOf<Pair<Long, Long>>()
        // Set before the viewer opens, so the listener is in place when the swipe changes the
        // broadcast.
        ShoppingLiveViewerSdkConfigsManager.configs.setCalreDexStatusListener(object : CalreDexStatusListener {
            override fun onBroadcastChanged(previous: Long, current: Long) {
                changes += previous to current
            }
        })
        val root = openViewer(host)
        // The pager fragment's view holds the ViewPager2 as its first child.
        val pager = ((root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment).requireView() as ViewGroup).getChildAt(0) as ViewPager2
        // Waits until the server's list has given the pager more than one page.
        TestMedia.runUntil { pager.adapter!!.itemCount > 1 }

        pager.beginFakeDrag()
        // Ten drags of a tenth of the height each, negative so the content moves up, add up to one
        // full page toward the next item.
        repeat(10) { pager.fakeDragBy(-pager.height / 10f) }
        pager.endFakeDrag()
        // The next page has settled once its playback has been requested.
        TestMedia.runUntil { requested("/v1/broadcast/1003/playback") }

        // The pager's list is the server's, around the live opened: the next one is 1003.
        assertTrue(requested("/v1/video-pager/1001?"))
        assertEquals(1003L, pageOf(root).requestInfo().liveId)
        // The listener sees exactly one change, from 1001 to 1003.
        assertEquals(listOf(1001L to 1003L), changes)
        // A login asked for now brings the viewer back to the broadcast swiped to.
        ShoppingLiveViewerSdkConfigsManager.login(pageOf(root), -1)
        // The login call goes over the method channel with broadcast_id=1003 encoded inside its
        // URL.
        assertTrue(host.methodChannel.invocations.single().contains("broadcast_id%3D1003"))
    }

    @Test
    fun theViewersClicksReachTheClickLogCollectorWhenTheViewerCloses() {
        val root = openViewer(startHost(link(viewerUrl("replays/2001"))))
        // Removed from viewers so tearDown does not destroy it a second time.
        val viewer = viewers.removeAt(0)
        // Waits for playback so the page is in place before the clicks.
        playerOf(root)

        // One event is logged directly through ClickLogger, before the like view's click adds a
        // second.
        ClickLogger.logClick(replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_ON)
        root.findViewById<View>(R.id.view_start_like)!!.performClick() // the replay's like names its one event
        // Closing the viewer is what sends the collected clicks, so the batch is awaited
        // afterwards.
        viewer.destroy()
        TestMedia.runUntil { server.state.root.getAsJsonArray("aceBatches") != null }

        val batch = server.state.root.getAsJsonArray("aceBatches").single().asJsonObject
        // Both events arrive in one batch, in the order they were logged.
        assertEquals(listOf("alarm_on", "like"), batch.getAsJsonArray("events").map { it.asJsonObject.get("label").asString })
    }

    @Test
    fun aLinkToABroadcastTheServerLacksShowsThePagesApiAlert() {
        // The server has no broadcast 9999, so the page's API call fails.
        val root = openViewer(startHost(link(viewerUrl("lives/9999"))))
        TestMedia.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val texts = mutableListOf<String>()
        // Walks the dialog's views depth first and gathers the text of every TextView.
        fun collect(view: View) {
            (view as? TextView)?.text?.let { texts += it.toString() }
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { collect(group.getChildAt(it)) } }
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        // The server's message, with retry and close.
        assertTrue(texts.toString(), "No broadcast 9999" in texts)
        // The alert leaves the viewer open instead of finishing it.
        assertFalse(root.isFinishing)
    }

    @Test
    fun aStartLinkWithoutUrlStartsNothing() {
        // A start link with no url parameter leads to no started activity.
        val host = startHost("calredex://start?id=1")

        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun finishViewerClosesTheViewerAndTellsTheHost() {
        val host = startHost(link(viewerUrl("lives/1001")))
        // Built directly from the started intent rather than through openViewer, so it is not in
        // viewers and is destroyed here.
        val controller = shadowOf(host).nextStartedActivity.let {
            Robolectric.buildActivity(CalreDexViewerRootActivity::class.java, it).setup()
        }

        // finishViewer is given the host, not the viewer, and still finishes the viewer's root.
        NaverLiveLauncher.finishViewer(host)

        assertTrue(controller.get().isFinishing)
        controller.destroy()
        // Once the root is gone, the started flag is off and the broadcast id is back at 0.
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

        // A request whose URL is only a space.
        root.changeLive(CalreDexViewerRequestInfo(" "))

        // The same page instance stays, and the root keeps its earlier request.
        assertTrue(pageOf(root) === page)
        assertEquals(viewerUrl("replays/2002"), root.viewerRequestInfo?.url)
    }

    @Test
    fun loginAndWebViewRequestsReachTheMethodChannel() {
        val host = startHost(link(viewerUrl("lives/1001")))
        val root = openViewer(host)

        // A request to open a web view in the host's service reaches the host as
        // loadMainWebViewUrl.
        ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested("https://shop.example/cart")
        ShoppingLiveViewerSdkConfigsManager.login(pageOf(root), -1)

        // The login page's returnUrl is the redirect to broadcast 1001 on the default domain,
        // encoded as a single parameter.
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
