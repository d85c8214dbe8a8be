/*
 * Drives the short-clip viewer end to end under Robolectric. Each test opens
 * CalreDexViewerRootActivity on a clip link against a local API server started by LocalViewerApi,
 * taps its views, and checks both the screen and the server's recorded requests and state. The
 * helpers share the viewer controller: open builds it and waits for content, and page walks the
 * resumed fragments to the ShortClipFragment on screen. settle and settleUntil advance the main
 * looper, step view animations by hand and sleep so server calls can return. setUp fixes
 * preferences and the player engine before every test, and tearDown destroys the viewer, clears
 * cookies and stops the server.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import android.content.Intent
import app.live.api.CalreDexWebApi
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.installFakeConfig
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManagerGlobal
import com.naver.prismplayer.player.PrismPlayerApi
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.webkit.WebView
import android.webkit.CookieManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.CalreDexViewerModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.garnotra.ec.live.naver.RealTimeAudioTrack
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import viewerserver.ViewerServer
import java.time.Duration

/** The short-clip page as a short-clip link opens it, against a server stand-in of its own. */
@RunWith(RobolectricTestRunner::class)
class ShortClipPageTest {

    /**
     * Started anew for each test. Its requests are "METHOD path" strings and its state holds the
     * clips, channels and broadcasts the tests read back.
     */
    private lateinit var server: ViewerServer
    /**
     * Null until open runs. It is replaced when a test reopens the viewer, so tearDown always
     * closes the latest activity.
     */
    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        server = LocalViewerApi.startStandIn()
        // The swipe guide is marked seen and no reward pending, so every test starts from the same
        // preference state whatever earlier tests left.
        CalreDexViewerPreference.setSwipeGuideShown(true)
        CalreDexViewerPreference.setRewardPending(false)
        // The host installs the player engine at its start.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
    }

    @After
    fun tearDown() {
        // The ?. chain skips teardown when a test never opened the viewer.
        viewer?.pause()?.stop()?.destroy()
        // CookieManager keeps cookies across tests, so a login cookie set in one test must be
        // removed before the next.
        CookieManager.getInstance().removeAllCookies(null)
        LocalViewerApi.stop(server)
    }

    /**
     * Builds the root activity with the clip link as its request info and lets onPage hook the
     * page before the loop runs. It then waits until title and like count hold non-empty text. The
     * default id 3001 is the clip the server's state holds.
     */
    private fun open(id: Long = 3001, onPage: (ShortClipFragment) -> Unit = {}): CalreDexViewerRootActivity {
        val info = CalreDexViewerRequestInfo("https://view.example/shortclips/$id")
        val intent = Intent(RuntimeEnvironment.getApplication(), CalreDexViewerRootActivity::class.java)
            .putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, info)
        val controller = Robolectric.buildActivity(CalreDexViewerRootActivity::class.java, intent).setup()
        viewer = controller
        // onPage runs right after setup and before any settling, so listeners it installs see the
        // first updates.
        onPage(page())
        // This wait never fails by itself: if the texts never fill, settleUntil gives up and the
        // test's own assertions report it.
        settleUntil { text(R.id.tv_title) != "" && text(R.id.tv_like_count) != "" }
        return controller.get()
    }

    /** The page shown now. */
    private fun page(): ShortClipFragment = shown(viewer!!.get().supportFragmentManager.fragments).filterIsInstance<ShortClipFragment>().last()

    /**
     * Depth-first: each resumed fragment comes before the resumed fragments in its child manager,
     * which is how a page nested inside the pager fragment is reached.
     */
    private fun shown(fragments: List<Fragment>): List<Fragment> =
        fragments.filter { it.isResumed }.flatMap { listOf(it) + shown(it.childFragmentManager.fragments) }

    /**
     * Throws when the id is missing from the current page. settleUntil relies on this, counting a
     * throw as not done yet.
     */
    private fun view(id: Int): View = page().requireView().findViewById<View>(id)!!

    private fun text(id: Int): String = (view(id) as TextView).text.toString()

    /** Lets the viewer run for [millis] (its looper, its server calls and its drawn animations). */
    private fun settle(millis: Long) {
        // Bounded by wall-clock time, and the loop runs at least once even for 0. Each pass moves
        // the looper clock 50 ms but sleeps only 5 ms. For example, settle(20) makes about three
        // or four passes, so scheduled time advances roughly 150 to 200 ms.
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            viewer?.get()?.window?.decorView?.let(::stepAnimations)
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    /** A frame of the views' animations (the test's screen draws none). */
    private fun stepAnimations(view: View) {
        // Asking an unfinished animation for its transformation at the current animation time lets
        // it reach its end and call its listeners even though nothing is drawn.
        view.animation?.takeUnless { it.hasEnded() }?.getTransformation(AnimationUtils.currentAnimationTimeMillis(), Transformation())
        if (view is ViewGroup) for (i in 0 until view.childCount) stepAnimations(view.getChildAt(i))
    }

    private fun settleUntil(done: () -> Boolean) {
        // At most 300 rounds of settle(20), so a condition that never holds costs several seconds
        // and then returns without failing.
        repeat(300) {
            // runCatching turns a throw from done, such as a view not there yet, into false.
            if (runCatching(done).getOrDefault(false)) return
            settle(20)
        }
    }

    private fun findText(root: View, text: String): View? {
        // Depth-first search that returns the first TextView whose whole text equals text, or null
        // when none matches.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps [view], or the nearest view around it that takes taps. */
    private fun tap(view: View) {
        // Walks from view up through its parents to the first one with a click listener. Throws
        // NoSuchElementException if none has one.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    @Test
    fun theClipPageShowsTheClipAndFoldsItsDescription() {
        open()

        assertEquals("60-second spinach salad", text(R.id.tv_title))
        assertEquals("Green Grocer", text(R.id.tv_channel))
        assertEquals("Likes 980", text(R.id.tv_like_count))
        val description = view(R.id.tv_description) as TextView
        assertEquals(1, description.maxLines)
        description.performClick()
        assertEquals(Int.MAX_VALUE, description.maxLines)
        description.performClick()
        assertEquals(1, description.maxLines)

        view(R.id.tv_like_count).performClick()
        // The new count shows only after the server answers, so it is awaited, and the server's
        // stored likeCount is checked afterwards.
        settleUntil { text(R.id.tv_like_count) == "Likes 981" }
        assertEquals(981L, server.state.clip(3001).get("likeCount").asLong)
    }

    @Test
    fun theProductSheetListsTheClipsProductsAndAProductOpensItsPage() {
        open()
        assertTrue(view(R.id.tv_products).isShown)

        view(R.id.tv_products).performClick()
        // Gives the sheet time to fill its rows before they are searched by text.
        settle(200)
        val row = findText(view(R.id.product_sheet), "Baby spinach 500 g")
        assertNotNull(row)
        // The product's name and price are drawn dark on the sheet's light page.
        listOf("Baby spinach 500 g", "6,900 won").forEach { assertTrue(it, Color.luminance((findText(view(R.id.product_sheet), it) as TextView).currentTextColor) < 0.5f) }
        tap(row!!)
        // The product page opens as a ModalWebViewFragment in the page's child fragment manager,
        // looked up by its TAG.
        settleUntil { page().childFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG) != null }

        val modal = page().childFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG)
        assertNotNull(modal)
        // Its header's title and close are drawn dark on its white page.
        listOf("Green Grocer", "Close").forEach { assertTrue(it, Color.luminance((findText(modal!!.requireView(), it) as TextView).currentTextColor) < 0.5f) }
        // The modal fills the screen, so its page has room.
        val room = modal!!.requireView().findViewById<View>(R.id.modal_web_view_container)!!
        // More than half the display height is taken to mean the modal fills the screen.
        assertTrue(room.height > room.resources.displayMetrics.heightPixels / 2)

        // The page's script sends the viewer a message: it shows as the clip page's toast.
        val web = modal!!.childFragmentManager.fragments.filterIsInstance<CalreDexViewerModalWebViewFragment>().single().getWebView() as WebView
        (shadowOf(web).getJavascriptInterface(CalreDexWebApi.interfaceName) as CalreDexWebApi).sendCalreDexData("""{"message":{"value":"Added to your cart"}}""")
        settleUntil { ShadowToast.getTextOfLatestToast() == "Added to your cart" }
        assertEquals("Added to your cart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun headsUpNoticesQueueOnTheCardAndTheFixedChatShows() {
        val shown = mutableListOf<String>()
        // The hierarchy listener records each notice card's message as the card is added, so the
        // order of cards can be checked even after they are removed.
        open { page ->
            // The card's texts as they come, one notice after the other.
            page.requireView().findViewById<ViewGroup>(R.id.layer_notice)!!.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    shown += child.findViewById<TextView>(R.id.layer_notice_message)!!.text.toString()
                }
                override fun onChildViewRemoved(parent: View, child: View) = Unit
            })
        }
        assertEquals("Dressing recipe in the description", text(R.id.tv_fixed_chat))

        // Once the first card has had its time, the clip's layer (its link) follows.
        settleUntil { shown.size >= 2 }
        assertEquals("Watch this clip to earn points", shown[0])
        // Only the last line of the second card is compared. Its link is built from the server's
        // base URL and clip id 3001.
        assertEquals("The whole recipe: ${server.baseUrl}/pages/recipes/3001", shown[1].lines().last())
        // By now the pending-reward flag that setUp cleared is set.
        assertTrue(CalreDexViewerPreference.isRewardPending())
        // The clip's next poll puts its product forward: its card follows.
        ViewModelProvider(page())[CalreDexViewerShortClipViewModel::class.java].onPollingTypeTriggered(PollingType.INFO)
        settleUntil { shown.size >= 3 }
        assertEquals("Now featured: Baby spinach 500 g", shown[2])
    }

    @Test
    fun theChannelsLiveOnAirShowsAndATapOpensIt() {
        val activity = open()
        // The button's visibility depends on the lookup of broadcast 1001, so it is awaited.
        settleUntil { view(R.id.tv_related_live).isShown }
        assertTrue(view(R.id.tv_related_live).isShown)

        view(R.id.tv_related_live).performClick()
        settle(200)

        // The tap switches the root activity's request info to live 1001, the channel's broadcast
        // in the server's state.
        assertEquals(1001L, activity.viewerRequestInfo?.liveId)
        assertTrue(activity.viewerRequestInfo!!.isLive)
    }

    @Test
    fun theChannelsLiveShowsOnlyWhileOnAirAndAViewerNotLoggedInIsGivenNoReward() {
        // With broadcast 1001 ended, the related-live button must stay hidden. The later 3500 ms
        // settle matches the one the logged-in reward test needs before its POST, so a missing
        // POST here is meaningful.
        server.state.setStatus(1001, "END")
        open()
        settleUntil { server.requests.any { it.startsWith("GET /v1/broadcast/1001") } }
        settle(3500)

        assertFalse(view(R.id.tv_related_live).isShown)
        assertTrue(server.requests.any { it.startsWith("GET /v1/shortclip/3001/rewards") })
        assertFalse(server.requests.any { it.startsWith("POST /v1/shortclip/3001/rewards") })
    }

    @Test
    fun theChannelAlarmTurnsOnFromItsDialog() {
        // Logs the viewer in through a cookie on p.example, as the reward test does.
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        open()
        // Waits for the subscription check of channel 501 before the alarm is tapped.
        settleUntil { server.requests.any { it.startsWith("GET /v1/channels/501/is-subscribed") } }
        settle(200)
        view(R.id.tv_alarm).performClick()
        settle(200)
        // The confirmation dialog is taken to be the last child fragment of the page that has a
        // view.
        val dialog = page().childFragmentManager.fragments.last { it.view != null }
        tap(findText(dialog.requireView(), "OK")!!)
        settleUntil { text(R.id.tv_alarm) == "Alarm on" }

        assertEquals("Alarm on", text(R.id.tv_alarm))
        assertTrue(server.state.channel(501).get("subscribed").asBoolean)
    }

    @Test
    fun twentyOneAlarmTapsBringAClickLogBatchNamingTheClip() {
        open()
        // The test expects one batch of exactly 20 events, so a batch goes out at 20 clicks and
        // the 21st event is not in it.
        repeat(21) { view(R.id.tv_alarm).performClick() }
        settleUntil { server.state.root.getAsJsonArray("aceBatches") != null }
        val events = server.state.root.getAsJsonArray("aceBatches").single().asJsonObject.getAsJsonArray("events")
        assertEquals(List(20) { "short_clip" }, events.map { it.asJsonObject["action"].asString })
    }

    @Test
    fun theLoungeBannerOpensTheLoungeDialogAndItsJoinPage() {
        val activity = open()
        // The banner is found by its text and tapped through its nearest clickable ancestor.
        settleUntil { findText(page().requireView(), "Green Grocer lounge")?.isShown == true }
        tap(findText(page().requireView(), "Green Grocer lounge")!!)
        settle(200)
        val dialog = page().childFragmentManager.fragments.last { it.view != null }
        tap(findText(dialog.requireView(), activity.getString(R.string.lounge_dialog_register))!!)
        settle(300)

        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(started)
        // The join page may be started with the link as the intent's data or inside its extras, so
        // both are searched.
        assertTrue(started.dataString.orEmpty().contains("green-grocer-join") || started.extras.toString().contains("green-grocer-join"))
    }

    @Test
    fun aLoggedInViewerIsGivenTheWatchingRewardAfterWatching() {
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        open()
        settleUntil { server.requests.any { it.startsWith("GET /v1/shortclip/3001/rewards") } }
        settle(3500)
        // The reward POST comes only after watching: the rewards GET is awaited, 3.5 s pass, then
        // the POST is awaited.
        settleUntil { server.requests.any { it.startsWith("POST /v1/shortclip/3001/rewards") } }

        // The server's state records the outcome of the first reward under rewardResults.
        val reward = server.state.clip(3001).getAsJsonObject("rewards").getAsJsonArray("rewardResults")[0].asJsonObject
        assertTrue(reward.get("rewarded").asBoolean)
    }

    @Test
    fun aSwipeShowsTheNextClip() {
        open()
        // The pager is the nearest ViewPager2 above the page's view. setCurrentItem with false
        // moves exactly one page without smooth scrolling.
        val pager = generateSequence(page().requireView().parent as View) { it.parent as? View }.filterIsInstance<ViewPager2>().first()
        pager.setCurrentItem(pager.currentItem + 1, false)
        // The next page is recognised by its request info's liveId being 3002 and by a filled
        // title.
        settleUntil { page().viewerRequestInfo?.liveId == 3002L && text(R.id.tv_title) != "" }

        assertEquals("Pitching a tent in 30 seconds", text(R.id.tv_title))
        assertTrue(server.requests.any { it.startsWith("GET /v1/shortclip/3002") })
    }

    @Test
    @Config(shadows = [RealTimeAudioTrack::class]) // the clip plays at a device's pace
    fun leftForTheOverlayPipTheClipPlaysOnAndATapBringsItBack() {
        val activity = open()
        // RealTimeAudioTrack paces playback as a device would. The player must be PLAYING before
        // back is pressed.
        settleUntil { page().getPrismPlayerManager()?.prismPlayer?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertEquals(PrismPlayerApi.PlayerState.PLAYING, page().getPrismPlayerManager()?.prismPlayer?.state)
        val player = page().getPrismPlayerManager()!!.prismPlayer!!

        // The request count before back, so requests made afterwards can be told apart.
        val requests = server.requests.size
        // Back must finish the activity while the player carries on in an overlay window.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(500)

        assertTrue(activity.isFinishing)
        // Destroying the activity must not stop the player. The overlay is the only window root
        // that holds custom_overlay.
        viewer?.pause()?.stop()?.destroy()
        val window = WindowManagerGlobal.getInstance().let { global -> global.viewRootNames.mapNotNull { global.getRootView(it) } }
            .single { it.findViewById<View>(R.id.custom_overlay) != null }
        // The clip plays on in the window, whose state asks for the clip.
        assertEquals(PrismPlayerApi.PlayerState.PLAYING, player.state)
        assertTrue(server.requests.drop(requests).any { it.startsWith("GET /v1/shortclip/3001") })

        // A tap on the window: the viewer opens on the clip again, on the window's player.
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a tap on the overlay.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CalreDexViewerRootActivity::class.java.name, started.component?.className)
        // The activity started by the tap is built from its intent and stored in viewer, so
        // tearDown destroys it too.
        viewer = Robolectric.buildActivity(CalreDexViewerRootActivity::class.java, started).setup()
        settleUntil { page().getPrismPlayerManager()?.prismPlayer != null }
        // Identity check: the reopened page reuses the very same player object, and the overlay
        // window has been detached.
        assertTrue(page().getPrismPlayerManager()?.prismPlayer === player)
        assertFalse(window.isAttachedToWindow)
    }
}
