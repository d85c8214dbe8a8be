/*
 * Drives the replay page end to end under Robolectric against a local ViewerServer that records
 * every request as a "METHOD path?query" string and keeps mutable JSON state. setUp gives the SDK
 * its context, starts the server and marks the swipe guide as seen. tearDown destroys the
 * activity, clears cookies and every stored preference, then stops the server, so no test inherits
 * another test's login, agreements or guide state. open adds a ReplayViewerFragment to a themed
 * FragmentActivity and lets TestMedia run until the page has data. Tests then tap views or call
 * view models, and read server.requests, started activities, toasts or server.state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.app.AlertDialog
import android.webkit.CookieManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.TestMedia
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.CalreDexViewerToolTipView
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product.ProductModalFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import viewerserver.ViewerServer

/** The replay page's jobs, as a user meets them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReplayPageTest {

    /**
     * Both are lateinit: the server is set in setUp, and the activity only when a test calls open.
     */
    private lateinit var server: ViewerServer
    private lateinit var activity: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        server = LocalViewerApi.startStandIn()
        // The swipe guide was seen: notices and tooltips show at once.
        CalreDexViewerPreference.setSwipeGuideShown(true)
    }

    @After
    fun tearDown() {
        // Tests that never open a page have no activity, hence the isInitialized check.
        if (::activity.isInitialized) activity.destroy()
        CookieManager.getInstance().removeAllCookies(null)
        PreferenceStore.removeByRegex(Regex("")) // the viewer's stored state (agreements, guides) goes with the test
        LocalViewerApi.stop(server)
    }

    /** Opens the replay of [path] as the pager shows it, until its info and extras came. */
    private fun open(path: String = "replays/2001"): ReplayViewerFragment {
        // The viewer's activities are AppCompat's (the modal pager's tabs need its theme).
        activity = Robolectric.buildActivity(FragmentActivity::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar) }.setup()
        // The request URL uses the server's base URL, so every call the page makes lands in
        // server.requests.
        val page = ReplayViewerFragment.newInstance(CalreDexViewerRequestInfo("${server.baseUrl}/$path"))
        // commitNow attaches the fragment synchronously, so its view exists before TestMedia
        // starts running.
        activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Tests start only once both live info and a playback state are present, so overlay checks
        // and player calls have data to act on.
        TestMedia.runUntil { page.replayViewModel.liveInfo != null && page.replayViewModel.hasPlaybackState }
        return page
    }

    /**
     * ViewModelProvider on the fragment returns the instance already stored for that fragment, or
     * creates one there.
     */
    private inline fun <reified T : ViewModel> ReplayViewerFragment.vm(): T = ViewModelProvider(this)[T::class.java]

    /**
     * The non-null assertion fails at once when the id is absent from the page's view.
     */
    private fun ReplayViewerFragment.view(id: Int): View = requireView().findViewById<View>(id)!!

    /**
     * This is a prefix match, so the query and body are ignored: "POST /v1/broadcast/2001/like"
     * matches the like request whatever count it carries.
     */
    private fun took(call: String) = server.requests.any { it.startsWith(call) }

    /**
     * An empty permanent observer keeps the LiveData active, so its value is computed and stays
     * readable.
     */
    private fun <T> LiveData<T>.observed(): LiveData<T> = also { it.observeForever { } }

    /** The address of the web page the viewer opened last. */
    private fun openedPage(): String? = shadowOf(activity.get()).nextStartedActivity?.getStringExtra(WebViewFragment.URL_KEY)

    /** Taps the view showing [text] in [root], as a finger on its button does. */
    private fun tap(root: View, text: String) = tapTarget(root, text)!!.performClick()

    /** The view a finger on [text] in [root] taps: the text's nearest clickable view. */
    private fun tapTarget(root: View, text: String): View? {
        // Searches depth-first, children in order, for the first TextView whose whole text equals
        // the given text.
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Climbs from the matching view through its parents and returns the first one with a click
        // listener. It gives null when the text is absent or no ancestor is clickable.
        return generateSequence(find(root)) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
    }

    /**
     * A session cookie in the WebView CookieManager counts as logged in. tearDown removes all
     * cookies again.
     */
    private fun loggedIn() = CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")

    @Test
    fun theOverlayShowsTheReplaysViewCountAndLikes() {
        val page = open()
        TestMedia.runUntil { (page.view(R.id.tv_viewer_count) as TextView).text.isNotEmpty() }

        // Counts are displayed formatted, with a thousands separator as in "2,300".
        assertEquals("2,300", (page.view(R.id.tv_viewer_count) as TextView).text.toString())
        assertEquals("640", (page.view(R.id.tv_like_count) as TextView).text.toString())
        assertEquals(View.VISIBLE, page.requireView().visibility)
    }

    @Test
    fun theHeaderShowsTheTitleItsMoreOpensTheSheetPipEntersThePipWindowAndCloseShowsTheRecommendPopup() {
        // Declares the picture-in-picture feature on the shadow package manager, and installs a
        // player config so that a real player backs the page.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
        val page = open()
        TestMedia.runUntil { (page.view(R.id.tv_title) as TextView).text.isNotEmpty() }
        assertEquals("Autumn knits, the replay", (page.view(R.id.tv_title) as TextView).text.toString())

        page.view(R.id.iv_more).performClick()
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment } }
        page.view(R.id.iv_pip).performClick()
        TestMedia.runUntil { activity.get().isInPictureInPictureMode }
        assertTrue(activity.get().isInPictureInPictureMode)

        // The close asks the recommend popup first (its tap opens a broadcast: RecommendPopupTest).
        page.view(R.id.iv_close).performClick()
        val popup = { page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG)?.view }
        // Waits until the recommend popup is attached and shows a clickable row for that ended
        // broadcast.
        TestMedia.runUntil { popup()?.let { tapTarget(it, "Camping cookware, just ended") } != null }
        assertTrue(took("GET /v1/broadcast/2001/replays/recommend-popup"))
        // Closing shows the popup rather than finishing the activity.
        assertFalse(activity.get().isFinishing)
    }

    @Test
    fun theBackKeyOnAReplayOpenedFromAShortClipGoesBackToTheClip() {
        // The short-clip URL is encoded so its own slashes and colon stay inside the shortClipUrl
        // value.
        val page = open("replays/2001?fromShortClip=true&shortClipUrl=" + Uri.encode("${server.baseUrl}/shortclips/3001"))

        activity.get().onBackPressedDispatcher.onBackPressed()
        TestMedia.runUntil { page.replayViewModel.externalRequestState.value != null }
        // The check is startsWith because more query parameters may be appended to the clip
        // address.
        assertTrue(page.replayViewModel.externalRequestState.value!!.url.startsWith("${server.baseUrl}/shortclips/3001"))
        assertTrue(page.replayViewModel.externalRequestState.value!!.isBackFromReplay)
        assertFalse(activity.get().isFinishing)
    }

    @Test
    fun likesTappedOnTheButtonGoToTheServerAsOneCount() {
        val page = open()
        // Three taps are expected to go out as one POST with count 3. The shown count then moves
        // from 640 to 643.
        repeat(3) { page.view(R.id.view_start_like).performClick() }
        TestMedia.runUntil { took("POST /v1/broadcast/2001/like") }
        TestMedia.runUntil { (page.view(R.id.tv_like_count) as TextView).text == "643" }

        assertEquals(1, server.requests.count { it.startsWith("POST /v1/broadcast/2001/like") })
        assertTrue(server.requests.single { it.startsWith("POST /v1/broadcast/2001/like") }.contains("\"count\":3"))
        assertEquals("643", (page.view(R.id.tv_like_count) as TextView).text.toString())
    }

    @Test
    fun theFaqButtonOpensTheRepliesAndQuestions() {
        val page = open()
        // The FAQ button becomes visible only after the page has loaded, so the test waits for it
        // before tapping.
        TestMedia.runUntil { page.view(R.id.iv_faq).visibility == View.VISIBLE }

        page.view(R.id.iv_faq).performClick()
        TestMedia.runUntil { shadowOf(activity.get()).peekNextStartedActivity() != null }

        // The check is endsWith because the opened address starts with the server's base URL.
        assertTrue(openedPage()!!.endsWith("/replays/2001/replies"))
    }

    @Test
    fun productsFollowThePlaybackAndAProductWithAMomentSeeksThere() {
        loggedIn() // the cart needs a login
        val page = open()
        val products = page.vm<CalreDexViewerReplayProductViewModel>()
        val seek = products.seekPosition.observed()

        // The products button opens the modal pager at its product tab: the products at the player's position.
        products.onProgress(5_000, 180_000, 0) // the player at 0:05
        page.view(R.id.tv_replay_products).performClick()
        // The product tab lists two rows for the 0:05 position.
        TestMedia.runUntil { productTab(page)?.binding?.productList?.childCount == 2 }
        val list = productTab(page)!!.binding!!.productList
        // The cardigan has a moment in the replay's index: its row is marked (the tip), its image seeks there.
        assertEquals(0, products.productTipIndex.value)
        // The first row's image seeks to 30_000 ms, that is 0:30.
        list.getChildAt(0).findViewById<View>(R.id.iv_image)!!.performClick()
        assertEquals(30_000L, seek.value)

        // The pager's cart opens the cart's page.
        pager(page)!!.requireView().findViewById<View>(R.id.cart_button)!!.performClick()
        // The cart address comes from the SDK config, not from the server.
        assertEquals(ShoppingLiveViewerSdkConfigsManager.getCartUrl(), openedPage())
        // A product's row opens its page, and the pager closes.
        list.getChildAt(1).performClick()
        // The second product row opens its product page under the server's pages path.
        assertTrue(openedPage()!!.startsWith("${server.baseUrl}/pages/products/P-2001-2"))
        // A null pager means the modal closed after the product page opened.
        TestMedia.runUntil { pager(page) == null }
    }

    @Test
    fun aSeekAsksForTheProductsAtItsTarget() {
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
        val page = open()
        val player = { page.getPrismPlayerManager()?.prismPlayer }
        TestMedia.runUntil { player()?.state == PrismPlayerApi.PlayerState.PLAYING }

        player()!!.seekTo(90_000)
        // The player seeks to 90_000 ms. The trailing "&" in the check makes it match exactly
        // next=90000, so a value such as 900000 would not pass.
        TestMedia.runUntil { took("GET /v2/broadcast/2001/replays/products?next=") }
        assertTrue(server.requests.last { it.startsWith("GET /v2/broadcast/2001/replays/products") }.contains("next=90000&"))
    }

    /**
     * The pager sits inside a ModalWebViewFragment. The result is null whenever that modal is
     * closed, which the product test uses to detect closing.
     */
    private fun pager(page: ReplayViewerFragment): CalreDexViewerModalPagerFragment? =
        page.childFragmentManager.fragments.filterIsInstance<ModalWebViewFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<CalreDexViewerModalPagerFragment>()?.firstOrNull()

    private fun productTab(page: ReplayViewerFragment): ProductModalFragment? =
        pager(page)?.childFragmentManager?.fragments?.filterIsInstance<ProductModalFragment>()?.firstOrNull()

    @Test
    fun theHighlightIndexOpensAndAHighlightPickedSeeksThePlayer() {
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
        val page = open()
        val player = { page.getPrismPlayerManager()?.prismPlayer }
        TestMedia.runUntil { player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        val index = page.vm<ReplayViewModel>()
        val list = { page.requireView().findViewById<RecyclerView?>(R.id.rv_highlight) }

        index.toggleHighlightIndex()
        // Toggling the index shows the overlay list. The wait ends once both highlight rows are
        // laid out.
        TestMedia.runUntil { list()?.childCount == 2 } // the overlay's list lays out both highlights
        list()!!.getChildAt(1).performClick() // the beanie's highlight, at 1:40
        // 100_000 ms is 1:40. The check is at least that position because playback continues after
        // the seek.
        TestMedia.runUntil { (player()?.currentPosition ?: 0) >= 100_000 }

        assertTrue((player()?.currentPosition ?: 0) >= 100_000)
    }

    @Test
    fun aMaintenanceNoticeOfTheReplayShowsAsAHeadsUpCard() {
        CalreDexViewerPreference.instance.setRewardPending(true) // the first notice was seen
        val page = open("replays/2002")
        val card = page.view(R.id.layout_live_viewer_layer_notice) as ViewGroup
        // The notice card fills its children in later, so the test waits for at least one child.
        TestMedia.runUntil { card.childCount > 0 }

        assertEquals("The replay's video is being prepared: the live's recording plays meanwhile", card.findViewById<TextView>(R.id.layer_notice_message)!!.text.toString())
    }

    @Test
    fun theAlarmTooltipInvitesAViewerWithoutTheAlarm() {
        // Resetting the once-per-launch flag lets the alarm tooltip show again in this test.
        ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(false)
        val page = open()
        val tip = page.view(R.id.view_alarm_tip) as CalreDexViewerToolTipView
        TestMedia.runUntil { tip.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, tip.visibility)
    }

    @Test
    fun theLandscapeTooltipOfALandscapeVideoStaysAWhile() {
        // The server's info for broadcast 2001 is changed before open, so the page loads with
        // landscapeMode true.
        server.state.broadcast(2001).getAsJsonObject("info").addProperty("landscapeMode", true)
        val page = open()
        TestMedia.runUntil { page.requireView().findViewById<View>(R.id.viewLandscapeTip)?.visibility == View.VISIBLE }
        // One more second of run time, and the tip must still be visible.
        TestMedia.run(1000)

        assertEquals(View.VISIBLE, page.view(R.id.viewLandscapeTip).visibility)
    }

    @Test
    fun theFirstReplayShowsTheSwipeGuideAndTheTooltipsWaitForIt() {
        // This overrides the value from setUp, so this page counts as the viewer's first replay.
        CalreDexViewerPreference.setSwipeGuideShown(false)
        ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(false)
        val page = open()
        val tip = page.view(R.id.view_alarm_tip) as CalreDexViewerToolTipView
        TestMedia.runUntil { page.requireView().findViewById<View>(R.id.swipe_guide)?.isShown == true }
        assertTrue(tip.visibility != View.VISIBLE)

        // The guide's tap ends it and records it; the tooltip held for it follows.
        page.view(R.id.swipe_guide).performClick()
        TestMedia.runUntil { tip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(CalreDexViewerPreference.isSwipeGuideShown())
    }

    @Test
    fun thePromotionEntryOpensTheReplaysPromotions() {
        loggedIn() // the promotions need a login
        val page = open()
        TestMedia.runUntil { page.view(R.id.iv_promotion).visibility == View.VISIBLE }
        // getGlobalVisibleRect returns true only when part of the view lies within its parents'
        // visible bounds.
        assertTrue(page.view(R.id.iv_promotion).getGlobalVisibleRect(Rect())) // on the screen, below the heads-up card

        page.view(R.id.iv_promotion).performClick()
        TestMedia.runUntil { shadowOf(activity.get()).peekNextStartedActivity() != null }
        assertTrue(openedPage()!!.endsWith("2001/promotions"))
    }

    @Test
    fun theMoreSheetSharesTheReplayAndSetsTheSpeed() {
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
        val page = open()
        TestMedia.runUntil { page.getPrismPlayerManager()?.prismPlayer?.state == PrismPlayerApi.PlayerState.PLAYING }
        val more = page.vm<CalreDexViewerReplayMoreViewModel>()

        more.showOptions()
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment } }
        val sheet = page.childFragmentManager.fragments.single { it is ReplayMoreDialogFragment } as ReplayMoreDialogFragment
        sheet.requireView().findViewById<View>(R.id.layout_share)!!.performClick()
        TestMedia.runUntil { shadowOf(activity.get()).peekNextStartedActivity() != null }
        // The share goes through a chooser, so the real share intent is carried in EXTRA_INTENT.
        val shared = shadowOf(activity.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        // The host's share address for replays, else the replay's own with the share marks.
        assertEquals(
            ShoppingLiveViewerSdkConfigsManager.getServiceReplayShareUrl(2001) ?: "${server.baseUrl}/replays/2001?fm=calredex&sn=share",
            shared?.getStringExtra(Intent.EXTRA_TEXT)
        )

        // SPEED_150 as the option's data sets the player's speed to 1.5.
        more.onItemSelected(CalreDexViewerOptionItem(title = "1.5x", data = PlaybackSpeed.SPEED_150))
        assertEquals(1.5f, page.getPrismPlayerManager()!!.prismPlayer!!.playbackSpeed)
    }

    @Test
    fun aReportIsSentOnceAndThenTheServerSaysItWasSent() {
        loggedIn()
        val page = open()

        tapReportRow(page)
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ShoppingLiveViewerReportDialog } }
        val dialog = page.childFragmentManager.fragments.single { it is ShoppingLiveViewerReportDialog } as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the POST and a toast, since the toast follows the server's answer.
        TestMedia.runUntil { took("POST /v1/broadcast/2001/declaration") && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your report was sent.", ShadowToast.getTextOfLatestToast())

        tapReportRow(page)
        // The second attempt ends with the server's already-reported message.
        TestMedia.runUntil { ShadowToast.getTextOfLatestToast() == "You have already reported this." }
        // Exactly one declaration POST reached the server.
        assertEquals(1, server.requests.count { it.startsWith("POST /v1/broadcast/2001/declaration") })
    }

    /** Opens the More sheet and taps its report row. */
    private fun tapReportRow(page: ReplayViewerFragment) {
        page.vm<CalreDexViewerReplayMoreViewModel>().showOptions()
        // Waits for a sheet that has a view. The last one is used in case an earlier sheet is
        // still listed.
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment && it.view != null } }
        page.childFragmentManager.fragments.last { it is ReplayMoreDialogFragment }.requireView().findViewById<View>(R.id.layout_report)!!.performClick()
    }

    @Test
    fun theLoungeBannerOpensTheLoungeDialogAndItsJoinOpensTheLounge() {
        val page = open()
        val lounge = page.vm<CalreDexViewerReplayLoungeViewModel>()
        // The banner shows once the lounge came and the page lets it (a lounge no viewer may join stays hidden).
        TestMedia.runUntil { page.requireView().findViewById<TextView?>(R.id.title)?.text == "Kitchen Lab lounge" && lounge.loungeObserver.refreshingLive.value == true }
        // isShown also requires every ancestor to be visible, not just the title itself.
        assertTrue(page.view(R.id.title).isShown)

        (page.view(R.id.title).parent as View).performClick()
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = page.childFragmentManager.fragments.single { it is DialogFragment } as DialogFragment
        // The register button is found by its string resource, so the text check follows the
        // current locale.
        tap(dialog.requireDialog().window!!.decorView, page.getString(R.string.lounge_dialog_register))
        TestMedia.runUntil { shadowOf(activity.get()).peekNextStartedActivity() != null }

        assertEquals("Kitchen Lab lounge", lounge.loungeNameLiveData.value)
        // The join opens the lounge's join page under the server's pages path.
        assertEquals("${server.baseUrl}/pages/lounges/kitchen-lab-join", openedPage())
    }

    @Test
    fun theBellAsksToTurnOnTheChannelAlarmWhichTheServerThenHas() {
        loggedIn()
        val page = open("replays/2002") // Outdoor Days, whose alarm is off
        val alarm = page.vm<CalreDexViewerReplayAlarmViewModel>()
        // Waits until the alarm state for the channel has loaded as off.
        TestMedia.runUntil { alarm.alarmEnabledLive.value == false }

        page.view(R.id.iv_alarm).performClick()
        TestMedia.runUntil { alarm.showAlarmAlert.value != null }
        // With the alarm off, the bell asks to turn it on.
        assertEquals(AlarmType.ALARM_ON, alarm.showAlarmAlert.value!!.alarmType)
        assertTrue(alarm.showAlarmAlert.value!!.isNotificationEnabled) // the device lets the app notify

        alarm.updateFlags(false, true, false) // the dialog's choices: night pushes
        TestMedia.runUntil { alarm.alarmEnabledLive.value == true }
        // The server's own state now lists channel 503 as subscribed.
        assertTrue(server.state.root.getAsJsonArray("channels").any { it.asJsonObject["id"].asLong == 503L && it.asJsonObject["subscribed"].asBoolean })
        // The dialog info kept for next time reflects the night-push choice.
        assertTrue(alarm.channelAlarmDialogInfo!!.isNightNotificationEnabled)
    }

    @Test
    fun aLinkAskingForLandscapeTurnsTheScreenOnALandscapeVideo() {
        server.state.broadcast(2001).getAsJsonObject("info").addProperty("landscapeMode", true)
        CalreDexViewerReplayViewModel.isFirstEnter = true // the viewer's first page (the orientation is decided once)
        open("replays/2001?isLandscape=true")
        // The link's isLandscape=true and the video's landscapeMode together set landscape
        // orientation.
        TestMedia.runUntil { activity.get().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.get().requestedOrientation)
    }

    @Test
    fun thePageViewCarriesTheLinksSearchKey() {
        PreferenceStore.putStringSet("pvStatistics", emptySet()) // not counted before
        open("replays/2001?srk=autumn")
        // Waits for the view event request.
        TestMedia.runUntil { took("GET /v1/broadcast/2001/events/view") }

        // The link's srk value travels in the view event's query.
        assertTrue(server.requests.single { it.startsWith("GET /v1/broadcast/2001/events/view") }.contains("srk=autumn"))
    }
}
