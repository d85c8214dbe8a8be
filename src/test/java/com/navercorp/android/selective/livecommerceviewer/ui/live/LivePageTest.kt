package com.navercorp.android.selective.livecommerceviewer.ui.live

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.LayerNoticeView
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.LiveViewerFragment
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexSessionIoPromotionWinnerDataResult
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.CalreDexViewerModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.showModalWebView
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product.ProductModalFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.coupon.CouponModalFragment
import com.google.android.material.tabs.TabLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragment
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmCategory
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.LiveMoreBottomSheet
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveToolTipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.LiveViewerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveCouponViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLivePromotionViewModel
import viewerserver.list
import viewerserver.need
import viewerserver.str
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveHeadsUpViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import app.live.api.CalreDexWebApi
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import com.garnotra.ec.live.naver.ViewerStart
import viewerserver.ViewerServer
import java.time.Duration

/**
 * The live page as a live link opens it, against the server stand-in (fresh state for each test):
 * the page's own screen, controllers and view models do the work.
 */
@RunWith(RobolectricTestRunner::class)
internal class LivePageTest {

    private lateinit var server: ViewerServer
    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        ShoppingLiveViewerSdkManager.applicationContext = application
        // The host installs the player, as the example host does.
        PrismPlayerApi.sharedPlayer = null
        PrismPlayerApi.install(CalreDexPlayerConfig(application))
        CalreDexViewerPreference.setSwipeGuideShown(true)
        server = LocalViewerApi.startStandIn()
    }

    @After
    fun tearDown() {
        viewer?.destroy()
        CookieManager.getInstance().removeAllCookies(null)
        ShoppingLiveViewerSdkConfigsManager.userResult = null
        LocalViewerApi.stop(server)
    }

    /** The viewer's user logged in to the portal (its cookie) and known to the viewer (`v1/users`). */
    private fun logIn() {
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=standin")
        ShoppingLiveViewerSdkConfigsManager.userResult = UserResult("NAVER", "viewer-7", "viewer7", "true", "Mint Viewer")
    }

    /** Opens the live page of live [id] and runs it until its info and extras are in. */
    private fun openLive(id: Long, query: String = ""): LiveViewerFragment {
        viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("https://view.example/lives/$id$query")),
        ).setup()
        runUntil { screen()?.viewModel?.extraResult != null }
        return screen()!!
    }

    private fun page(): CalreDexViewerFragment? =
        (viewer?.get()?.supportFragmentManager?.fragments?.singleOrNull() as? CalreDexViewerPagerFragment)
            ?.childFragmentManager?.fragments?.firstOrNull { it.isResumed } as? CalreDexViewerFragment

    private fun screen(): LiveViewerFragment? = page()?.childFragmentManager?.fragments?.firstOrNull() as? LiveViewerFragment

    /** The page's view model of type [VM], over the page's store. */
    private inline fun <reified VM : ViewModel> pageViewModel(): VM = ViewModelProvider(page()!!)[VM::class.java]

    private fun view(id: Int): View = screen()!!.requireView().findViewById(id)!!

    private fun text(id: Int): String = (view(id) as TextView).text.toString()

    private fun requests(prefix: String): List<String> = server.requests.filter { it.startsWith(prefix) }

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) runFor(20)
    }

    /** Lets the page run [millis] of its clock. */
    private fun runFor(millis: Long) {
        repeat((millis / 20).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(1)
        }
    }

    @Test
    fun headerShowsTheTitlePipEntersThePipWindowAndCloseShowsTheRecommendPopup() {
        CalreDexViewerPreference.setViewerTypeShown(LiveViewerType.LIVE.viewerType, false)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        openLive(1001)
        runUntil { text(R.id.tv_title) == "Spring vegetables, straight from the farm" }
        assertEquals("Spring vegetables, straight from the farm", text(R.id.tv_title))

        // The rotation swaps the portrait header for the landscape one and back: one title shows.
        val header = view(R.id.layout_header) as ViewGroup
        repeat(2) {
            (0 until header.childCount).map { header.getChildAt(it) }.single { it.isShown }.findViewById<View>(R.id.iv_rotation)!!.performClick()
            runFor(1000)
            assertEquals(1, screenTexts().count { it == "Spring vegetables, straight from the farm" })
        }
        view(R.id.iv_pip).performClick()
        runUntil { viewer!!.get().isInPictureInPictureMode }
        assertTrue(viewer!!.get().isInPictureInPictureMode)

        // The close asks the recommend popup first: the live's recommendations, a tap opens one.
        view(R.id.iv_close).performClick()
        runUntil { requests("GET /v1/broadcast/1001/recommend-popup").isNotEmpty() && "Trail gear, part 1: tents" in screenTexts() }
        val popup = page()!!.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG)!!
        val list = (popup.requireView() as ViewGroup).getChildAt(1) as RecyclerView
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_view)?.text == "Trail gear, part 1: tents" }.performClick()
        runUntil { page()?.viewerRequestInfo?.liveId == 1003L }
        assertEquals(1003L, page()?.viewerRequestInfo?.liveId)
    }

    @Test
    fun afterTheStreamFailedTheRetryPlaysItAndTheHeadersControlsWorkAgain() {
        server.state.failingMedia["live-1001"] = 100
        openLive(1001)
        val error = pageViewModel<CalreDexViewerLiveViewModel>().isPlaybackError
        runUntil { error.value == true }
        assertTrue(!view(R.id.iv_more).isClickable)
        server.state.failingMedia.clear()
        page()!!.requireView().findViewById<View>(R.id.tv_player_retry)!!.performClick()
        // The live view model hears the retried player again: its playing ends the error, and the header takes taps.
        runUntil { error.value == false }
        assertTrue(view(R.id.iv_more).isClickable)
    }

    @Test
    fun aLiveNotBegunShowsItsStandbyImageAndVideoThenItsStreamOnceOnAir() {
        openLive(1002)
        val page = page()!!
        runUntil { page.standbyPlayerManager?.hasActivePlayer() == true }
        assertTrue(page.requireView().findViewById<View>(R.id.standby_image)!!.isShown)
        assertEquals("${server.baseUrl}/media/standby-1002.wav", page.standbyPlayerManager!!.playerInfo?.vodUrl)

        // The live goes on air: the page's poll finds it, the standby goes and the live's stream plays.
        server.state.setStatus(1002, "ONAIR")
        runUntil { page.getPrismPlayerManager()?.prismPlayer?.source?.url == "${server.baseUrl}/media/live-1002.m3u8" }
        assertEquals("${server.baseUrl}/media/live-1002.m3u8", page.getPrismPlayerManager()?.prismPlayer?.source?.url)
        assertTrue(!page.requireView().findViewById<View>(R.id.standby_image)!!.isShown)
        assertNull(page.standbyPlayerManager!!.playerInfo)
    }

    @Test
    fun aLandscapeLiveShowsItsBackgroundImageBehindTheVideo() {
        openLive(1001)
        val page = page()!!
        val background = { page.requireView().findViewById<ImageView>(R.id.iv_landscape_bg) }
        runUntil { (background()?.drawable as? TransitionDrawable)?.getDrawable(1) is BitmapDrawable }
        assertTrue(background()!!.isShown)
        assertTrue(requests("GET /images/landscape-1001.png").isNotEmpty())
        // It lies under the player view, so the video plays over it.
        val pageView = page.requireView() as ViewGroup
        assertTrue(pageView.indexOfChild(background()!!.parent as View) < pageView.indexOfChild(pageView.findViewById<PrismPlayerView>(R.id.view_player)!!.parent as View))
    }

    @Test
    fun likesOfTheLikeButtonGoToTheServerAsOneCountAndTheCountShownOnlyGoesUp() {
        openLive(1001)
        runUntil { text(R.id.tv_like_count) == "312" }

        repeat(3) { view(R.id.view_start_like).performClick() }
        runUntil { requests("POST /v1/broadcast/1001/like").isNotEmpty() }
        runFor(500)
        assertEquals(1, requests("POST /v1/broadcast/1001/like").size)
        assertTrue(requests("POST /v1/broadcast/1001/like").single().endsWith("{\"count\":3,\"key\":\"ONAIR\"}"))

        // The session poll brings the server's count; a lower count later does not lower it.
        runUntil { text(R.id.tv_like_count) == "315" }
        pageViewModel<CalreDexViewerLiveLikeViewModel>().onUpdateSocketLikeCount(300)
        runFor(100)
        assertEquals("315", text(R.id.tv_like_count))
    }

    @Test
    fun twentyOneLikesBringAClickLogBatchNamingTheLive() {
        openLive(1001)
        repeat(21) { view(R.id.view_start_like).performClick() }
        runUntil { server.state.root.getAsJsonArray("aceBatches") != null }
        val events = server.state.root.getAsJsonArray("aceBatches").single().asJsonObject.getAsJsonArray("events")
        assertEquals(List(20) { "live like" }, events.map { it.asJsonObject.let { e -> "${e["action"].asString} ${e["label"].asString}" } })
    }

    @Test
    fun chatShowsTheRecentCommentsTheNewOnesOfThePollOnceAndSendsWhatIsTyped() {
        openLive(1001)
        runUntil { chatTexts().size == 2 }
        assertEquals(listOf("leafy How fresh is the spinach?", "Green Grocer Picked this morning!"), chatTexts())

        // Another viewer's comment comes with the next chat poll, once.
        server.state.addComment(1001, "Is delivery free?", "NORMAL")
        runUntil { chatTexts().size == 3 }
        runFor(7000)
        assertEquals(3, chatTexts().size)

        // The viewer writes: an empty chat is not sent, a typed one is.
        // The chat button asks the chat agreement's page first; the page's accepting script closes
        // it and opens the input, and the agreement is not asked again.
        logIn()
        view(R.id.iv_start_chat).performClick()
        runUntil { modalWebViews().isNotEmpty() }
        val page = modalWebViews().single().childFragmentManager.fragments.filterIsInstance<CalreDexViewerModalWebViewFragment>().single()
        (shadowOf(page.getWebView() as WebView).getJavascriptInterface(CalreDexWebApi.interfaceName) as CalreDexWebApi)
            .sendCalreDexData("""{"agreement":{"isAccepted":true}}""")
        runUntil { view(R.id.chat_write).isShown && modalWebViews().isEmpty() }
        assertTrue(modalWebViews().isEmpty())
        view(R.id.iv_start_chat).performClick()
        runFor(500)
        assertTrue(modalWebViews().isEmpty())
        view(R.id.chat_send).performClick()
        runFor(500)
        assertTrue(requests("POST /v1/broadcast/1001/comment").isEmpty())
        (view(R.id.chat_input) as EditText).setText("Two bags please")
        view(R.id.chat_send).performClick()
        runUntil { chatTexts().any { it.endsWith("Two bags please") } }
        assertEquals(1, requests("POST /v1/broadcast/1001/comment").size)
        assertEquals("", (view(R.id.chat_input) as EditText).text.toString())
        runFor(7000)
        assertEquals(1, chatTexts().count { it.endsWith("Two bags please") })
    }

    @Test
    fun chatNoticeReportAndCollapse() {
        repeat(8) { server.state.addComment(1001, "Chat $it", "NORMAL") }
        openLive(1001)
        runUntil { chatTexts().isNotEmpty() }
        // The live's fixed notice stands at the top of the chat.
        assertEquals("Free shipping on every order during the live", text(R.id.chat_notice))

        // A long press on another viewer's chat asks to report it; confirming sends the report.
        logIn()
        val list = view(R.id.chat_list) as RecyclerView
        list.scrollToPosition(0)
        runFor(50)
        list.getChildAt(0).performLongClick()
        runFor(50)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { requests("POST /v1/broadcast/1001/comment-report").isNotEmpty() }
        assertTrue(requests("POST /v1/broadcast/1001/comment-report").single().contains("\"commentNo\":1,"))

        // On air the chat starts collapsed; a tap on the scrolled chat expands it and another collapses it.
        val chat = pageViewModel<CalreDexViewerLiveChatViewModel>()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        runFor(50)
        assertEquals(true, chat.enabledFlagData.value)
        list.getChildAt(0).performClick()
        assertEquals(false, chat.enabledFlagData.value)
        runFor(1000)
        list.getChildAt(0).performClick()
        assertEquals(true, chat.enabledFlagData.value)
    }

    @Test
    fun theViewerKnownByThePreStartCheckIsNotOfferedToReportTheirOwnChat() {
        CookieManager.getInstance().setCookie("https://p.example", "session=standin")
        server.state.addComment(1001, "Mine, from another device", "NORMAL")
        openLive(1001)
        // The page's pre-start check asks the server who the viewer is.
        runUntil { ShoppingLiveViewerSdkConfigsManager.userResult != null && chatTexts().size >= 3 }
        assertTrue(requests("GET /v1/users").isNotEmpty())

        // The rows by their text: the watching reward's notice may come in among them.
        val list = view(R.id.chat_list) as RecyclerView
        list.getChildAt(chatTexts().indexOfFirst { it.endsWith("Mine, from another device") }).performLongClick()
        runFor(50)
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        list.getChildAt(chatTexts().indexOfFirst { it.endsWith("How fresh is the spinach?") }).performLongClick()
        runFor(50)
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
    }

    @Test
    fun headsUpLayersShowOneAtATimeEachNoticeOnce() {
        openLive(1001)
        val card = view(R.id.layout_live_viewer_layer_notice) as ViewGroup
        val headsUp = pageViewModel<CalreDexViewerLiveHeadsUpViewModel>()
        // What the layer card shows, each time a layer comes to it.
        val shown = mutableListOf<String>()
        val times = mutableListOf<Long>()
        headsUp.headsUpLayer.observeForever {
            shown += card.findViewById<TextView>(R.id.layer_notice_message)!!.text.toString()
            times += SystemClock.uptimeMillis()
        }
        runUntil { "Spinach restocked at 8 pm" in shown }

        // The session's notices wait for the shown layer; a notice comes once.
        headsUp.onUpdateSocketMaintenanceLayerNotice(99, "Maintenance at 2 am")
        headsUp.onUpdateSocketMaintenanceLayerNotice(99, "Maintenance at 2 am")
        headsUp.onUpdateSocketPopUpLayerNotice(13, "Visit our shop")
        runUntil { "Visit our shop" in shown }
        assertEquals(
            listOf("Spinach restocked at 8 pm", "Maintenance at 2 am", "Visit our shop"),
            shown.filter { it != "Swipe up or down to see other lives." },
        )
        // Each stays its time on the card before the next comes.
        assertTrue(times.last() - times[times.size - 2] >= LayerNoticeView.DELAY_OFFSET)
    }

    @Test
    fun theFirstLiveShowsTheSwipeGuideThenItsLayerNoticeAndATooltip() {
        CalreDexViewerPreference.setSwipeGuideShown(false)
        openLive(1001)
        val card = view(R.id.layout_live_viewer_layer_notice) as ViewGroup
        val shown = mutableListOf<String>()
        pageViewModel<CalreDexViewerLiveHeadsUpViewModel>().headsUpLayer.observeForever {
            shown += card.findViewById<TextView>(R.id.layer_notice_message)!!.text.toString()
        }
        val tooltips = pageViewModel<CalreDexViewerLiveToolTipViewModel>()
        // The layer notices and the tooltips wait for the swipe guide; its tap ends it, and they follow.
        val guide = page()!!.requireView().findViewById<View>(R.id.swipe_guide)!!
        assertTrue(guide.isShown && shown.isEmpty() && tooltips.tooltipLiveData.value == null)
        guide.performClick()
        runUntil { "Spinach restocked at 8 pm" in shown }
        assertTrue("Spinach restocked at 8 pm" in shown)
        assertEquals(AlarmCategory.LANDSCAPE, tooltips.tooltipLiveData.value?.tooltipType)
        assertTrue(CalreDexViewerPreference.isSwipeGuideShown())
    }

    @Test
    fun couponsDownloadAndEachErrorShowsItsMessage() {
        logIn()
        val live = server.state.broadcast(1001)
        live.need("lounge").addProperty("isJoinable", false)
        openLive(1001)
        runUntil { text(R.id.tv_coupon_count) == "4" }

        // The coupon button shows the coupons (the modal pager's coupon tab) with their download button.
        view(R.id.iv_coupon).performClick()
        runUntil { couponTab()?.view != null }
        assertTrue(screenTexts().containsAll(listOf("SPRING10", "LOUNGE20 · for lounge members", "Get coupons")))
        val download = couponTab()!!.requireView().findViewById<View>(R.id.coupon_download)!!
        // The download sends the live's coupons; those that can be issued are, and the coupons load again.
        download.performClick()
        runUntil { requests("GET /v1/broadcast/1001/extras?coupons=true&couponConfig=true").isNotEmpty() }
        assertTrue(requests("POST /v2/members/501/coupons").single().endsWith("[\"SPRING10\",\"FANS15\",\"LOUNGE20\",\"GONE5\"]"))
        assertEquals("ISSUED", live.list("coupons")[0].asJsonObject.str("issueStatus"))

        // Every coupon failing, the first one's error is the message: issued before (4000)...
        download.performClick()
        runUntil { getString(R.string.coupon_issue_success) in screenTexts() }
        // ... none left (4003) ...
        live.list("coupons")[0].asJsonObject.apply { addProperty("issueStatus", "NOT_ISSUE"); addProperty("stock", 0) }
        download.performClick()
        runUntil { getString(R.string.coupon_issue_error) in screenTexts() }
        // ... or for the channel's subscribers (4001): the alarm's alert offers the subscription.
        live.list("coupons")[0].asJsonObject.addProperty("subscribersOnly", true)
        live.list("coupons")[0].asJsonObject.addProperty("stock", 10)
        download.performClick()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun promotionEntryOpensThePromotionsAndTheWinnerSeesTheWinnerDialog() {
        logIn()
        openLive(1001)
        runUntil { view(R.id.cl_promotion_layout).isShown }
        // The entry bounces three times and stays (only its particle goes).
        runFor(8000)
        assertTrue(view(R.id.iv_promotion).isShown)

        // The entry asks the agreement first, then opens the live's promotions.
        view(R.id.iv_promotion).performClick()
        runUntil { modalWebViews().isNotEmpty() }

        // The socket's winner result naming this viewer brings the winner dialog.
        val winner = Gson().fromJson(
            """{"id":"77001","name":"Spring event","winningStatus":"WIN","chatWinnerIdNos":["viewer7"],"reward":{}}""",
            CalreDexSessionIoPromotionWinnerDataResult::class.java,
        )
        pageViewModel<CalreDexViewerLivePromotionViewModel>().onPromotionResult(winner)
        runUntil { screen()!!.childFragmentManager.fragments.any { it is InsertDialog } }
        assertTrue("Mint Viewer" in screenTexts().joinToString())
    }

    @Test
    fun groupLiveShowsTheGroupCardAndMovesToTheGroupsNextLive() {
        openLive(1003)
        runUntil { view(R.id.group_live).isShown }
        assertEquals("Trail gear, part 2: sleeping bags", text(R.id.title_text))
        assertEquals("1,050", text(R.id.viewer_count_text))
        assertEquals("139", text(R.id.like_count_text))

        // The group's poll names the live the group goes on with: this one while it is on air...
        runUntil { requests("GET /v1/broadcast-group/10?broadcastId=1003").size >= 2 }
        runFor(1000)
        assertEquals(1003L, page()?.viewerRequestInfo?.liveId)
        // ... and the group's next once it has ended: the viewer moves to it.
        server.state.setStatus(1003, "END")
        runUntil { page()?.viewerRequestInfo?.liveId == 1004L }
        assertEquals(1004L, page()?.viewerRequestInfo?.liveId)
    }

    @Test
    fun channelProfileTapOpensTheChannelsPageAndTheBellShowsTheChannelsAlarmDialog() {
        // Logged in, the alarm's state is the channel's subscription, asked once the live's info is in.
        logIn()
        openLive(1001)
        runUntil { requests("GET /v1/channels/501/is-subscribed").isNotEmpty() }
        view(R.id.iv_profile).performClick()
        runUntil { shadowOf(viewer!!.get()).nextStartedActivity?.also { shared = it } != null }
        assertTrue(shared!!.extras.toString().contains("/pages/channels/501"))
        assertFalse(screen()!!.childFragmentManager.fragments.any { it is InsertDialog })
        view(R.id.iv_alarm).performClick()
        runUntil { screen()!!.childFragmentManager.fragments.any { it is InsertDialog } }
        assertTrue("Green Grocer" in screenTexts())
    }

    @Test
    fun moreSheetSharesTheLiveAndReportsIt() {
        openLive(1001)
        val more = pageViewModel<CalreDexViewerLiveMoreViewModel>()
        more.onShareClicked()
        runUntil { screen()!!.childFragmentManager.fragments.any { it is LiveMoreBottomSheet } }

        // Share: the live's share address, marked as this viewer's share, goes to the share sheet.
        val sheet = screen()!!.childFragmentManager.fragments.filterIsInstance<LiveMoreBottomSheet>().single()
        sheet.requireView().findViewById<View>(R.id.layout_share)!!.performClick()
        runUntil { shadowOf(viewer!!.get()).nextStartedActivity?.also { shared = it } != null }
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("${server.baseUrl}/pages/share/1001") && text.endsWith("fm=calredex&sn=share"))

        // Report (logged in): after the check that none was made, the viewer's report dialog shows its reasons; the one picked is sent.
        logIn()
        more.onReportDismissed()
        runUntil { screen()!!.childFragmentManager.fragments.any { it is ShoppingLiveViewerReportDialog } }
        val report = (screen()!!.childFragmentManager.fragments.single { it is ShoppingLiveViewerReportDialog } as DialogFragment).requireDialog() as android.app.AlertDialog
        report.findViewById<RadioGroup>(R.id.report_reasons)!!.check(3) // Abuse
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { requests("POST /v1/broadcast/1001/declaration").isNotEmpty() }
        assertTrue(requests("POST /v1/broadcast/1001/declaration").single().contains("\"reportType\":\"ABUSE\""))
    }

    @Test
    fun productListOpensAProductsPageAndTheCartAsksTheLogin() {
        openLive(1001)
        val products = pageViewModel<LiveViewerViewModel>()
        products.productListItems.observeForever { }
        runUntil { products.productListItems.value?.size == 2 }

        // A product's page opens in a modal web view over the viewer.
        val item = products.productListItems.value!!.first() as ProductViewHolder
        products.openProductDetailFromItem(item.productInfo!!.productItemDisplay)
        runUntil { modalWebViews().isNotEmpty() }

        // The cart needs a login: first the login prompt, then the cart's page once logged in.
        products.onClickProductCart("${server.baseUrl}/pages/cart")
        runUntil { screen()!!.parentFragment!!.childFragmentManager.findFragmentByTag("LoginDialogFragment") != null }
        logIn()
        products.onClickProductCart("${server.baseUrl}/pages/cart")
        runUntil { modalWebViews().size == 2 }
    }

    @Test
    fun couponButtonOpensTheModalPagerWithItsTabsItsCartAndItsClose() {
        logIn()
        openLive(1001)
        val pager = openModalPager()

        // The products' tab and the coupons' tab, at the coupons' tab.
        val tabs = pager.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(listOf("Products", "Coupons"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle)!!.text.toString() })
        assertEquals(1, tabs.selectedTabPosition)
        // Its texts are drawn dark on the modal's white page: the tabs, the close and the coupons.
        runUntil { couponTab()?.view?.findViewById<ViewGroup>(R.id.coupon_list)?.childCount == 4 }
        listOf("Products", "Coupons", "Close", "SPRING10").forEach { assertTrue(it, Color.luminance(findText(modalWebViews().single().requireView(), it)!!.currentTextColor) < 0.5f) }
        // The cart opens its page in a web modal; the pager's close closes the pager's modal.
        pager.findViewById<View>(R.id.cart_button)!!.performClick()
        runUntil { modalWebViews().size == 2 }
        pager.findViewById<View>(R.id.iv_close)!!.performClick()
        runUntil { modalPager() == null }
        assertEquals(1, modalWebViews().size)
    }

    @Test
    fun productModalListsTheLivesProductsAndARowOpensItsOptionSheetOrItsPage() {
        logIn()
        openLive(1001)
        // The modal pager's product tab, in a web modal over the live.
        openModalPager().findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)!!.select()
        runUntil { productTab()?.binding != null }
        val modal = modalWebViews().single()
        val list = productTab()!!.binding!!.productList
        runUntil { list.childCount == 2 }

        // A product sold in the viewer's own purchase view opens its option sheet over the modal.
        list.getChildAt(0).performClick()
        runUntil { requests("GET /v1/broadcasts/1001/products/P-1001-1/shopping").isNotEmpty() }
        assertTrue(modal.childFragmentManager.fragments.any { it is ProductDetailFragment })
        // Another product opens its page in a web modal, and the pager closes.
        list.getChildAt(1).performClick()
        runUntil { modalPager() == null && modalWebViews().size == 1 }
        assertTrue(modalWebViews().single().childFragmentManager.fragments.any { it is CalreDexViewerModalWebViewFragment })
    }

    /** On the screen `./start` runs on, a finger reaches the option sheet's quantity over the modal pager (under its summary on Robolectric's default). */
    @Test
    @Config(qualifiers = ViewerStart.SCREEN)
    fun onTheStartsScreenAFingerOnTheOptionSheetsPlusAddsOne() {
        logIn()
        openLive(1001)
        openModalPager().findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)!!.select()
        runUntil { productTab()?.binding?.productList?.childCount == 2 }
        productTab()!!.binding!!.productList.getChildAt(0).performClick()
        val modal = modalWebViews().single().requireView()
        listOf("500 g", "Bag").forEach { option -> runUntil { findText(modal, option) != null }; findText(modal, option)!!.performClick() }
        runUntil { modal.findViewById<View>(R.id.iv_plus)?.isShown == true }
        val plus = modal.findViewById<View>(R.id.iv_plus)!!
        val at = IntArray(2).also(plus::getLocationInWindow).let { floatArrayOf(it[0] + plus.width / 2f, it[1] + plus.height / 2f) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { plus.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0], at[1], 0)) }
        runUntil { findText(modal, "2 items") != null }
        assertTrue(screenTexts().toString(), "2 items" in screenTexts())
        // The quantity is drawn dark on its row.
        assertTrue(Color.luminance(modal.findViewById<TextView>(R.id.optionEditText)!!.currentTextColor) < 0.5f)
    }

    @Test
    fun loungeDialogOfTheCouponMessageJoinsTheLounge() {
        openLive(1001)
        val lounge = pageViewModel<CalreDexViewerLoungeViewModel>()
        lounge.loungeInfoLive.observeForever { }
        runUntil { lounge.loungeInfoLive.value != null }
        // The coupon message's join (the store's lounge join) shows the lounge's dialog.
        lounge.onLoungeJoinRequested()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { shadowOf(viewer!!.get()).nextStartedActivity?.also { shared = it } != null }
        assertTrue(shared!!.dataString.orEmpty().contains("green-grocer-join") || shared!!.extras.toString().contains("green-grocer-join"))
    }

    @Test
    fun watchingRewardShowsInTheChatAndAsALayer() {
        logIn()
        openLive(1001)
        val headsUp = pageViewModel<CalreDexViewerLiveHeadsUpViewModel>()
        val layers = mutableListOf<String>()
        headsUp.headsUpLayer.observeForever { layers += it.javaClass.simpleName }
        runFor(5500)
        runUntil { chatTexts().any { it.startsWith("Watch rewards") } && "WatchingRewardLayer" in layers }
    }

    @Test
    fun relatedLivesTooltipShowsForALiveOfAShortClipAndTheRecommendOneTakesItsPlace() {
        openLive(1001, "?fromShortClip=true")
        val tooltips = pageViewModel<CalreDexViewerLiveToolTipViewModel>()
        runUntil { tooltips.tooltipLiveData.value?.tooltipType == AlarmCategory.RELATED_LIVE }

        // The recommend tooltip (the header's recommend icon) takes its place at once, even while
        // the chat's input holds the queue.
        tooltips.startTooltipUpdate(false)
        tooltips.onWriteChatModeChanged(true)
        tooltips.showRecommendTooltip()
        assertEquals(AlarmCategory.RECOMMEND, tooltips.tooltipLiveData.value?.tooltipType)
    }

    @Test
    fun aViewerWithoutTheAlarmIsInvitedToItThenOfferedTheLivesShareRebate() {
        ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(false)
        openLive(1004) // not logged in: the alarm is off
        val shown = mutableListOf<AlarmCategory>()
        pageViewModel<CalreDexViewerLiveToolTipViewModel>().tooltipLiveData.observeForever { shown += it.tooltipType }
        runUntil { view(R.id.tooltip_rebate).visibility == View.VISIBLE }
        assertEquals(listOf(AlarmCategory.ALARM, AlarmCategory.REBATE_KING), shown)
    }

    private var shared: Intent? = null

    private fun modalWebViews(): List<ModalWebViewFragment> =
        screen()!!.childFragmentManager.fragments.filterIsInstance<ModalWebViewFragment>()

    /** The coupon button's tap: the modal pager's view, once it shows. */
    private fun openModalPager(): View {
        runUntil { view(R.id.iv_coupon).isShown }
        view(R.id.iv_coupon).performClick()
        runUntil { modalPager()?.view != null }
        return modalPager()!!.requireView()
    }

    private fun modalPager(): CalreDexViewerModalPagerFragment? =
        modalWebViews().firstNotNullOfOrNull { it.childFragmentManager.fragments.filterIsInstance<CalreDexViewerModalPagerFragment>().firstOrNull() }

    private fun productTab(): ProductModalFragment? = modalPager()?.childFragmentManager?.fragments?.filterIsInstance<ProductModalFragment>()?.firstOrNull()

    private fun couponTab(): CouponModalFragment? = modalPager()?.childFragmentManager?.fragments?.filterIsInstance<CouponModalFragment>()?.firstOrNull()

    private fun getString(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun findText(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The texts of the views on screen: the activity's window and its dialogs. */
    private fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView && v.isShown) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(viewer!!.get().window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { collect(it.window!!.decorView) }
        screen()?.childFragmentManager?.fragments?.forEach { f -> (f as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView?.let(::collect) }
        return texts
    }

    private fun chatTexts(): List<String> {
        val list = view(R.id.chat_list) as RecyclerView
        return (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.text_view)!!).text.toString() }
    }
}
