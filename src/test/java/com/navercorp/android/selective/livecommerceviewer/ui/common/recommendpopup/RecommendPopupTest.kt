/*
 * Exercises the recommend popup that a replay page offers when it is being left, using Robolectric
 * and a ViewerServer started through LocalViewerApi. openPage builds a Root activity and adds a
 * ReplayPage whose ViewerViewModel store already holds the replay's info, fetched before the page
 * exists. Each test gets the page's RecommendPopupViewModel and asks it for the popup. It then
 * runs the main looper with idleUntil until the dialog in the page's child fragment manager has
 * filled in. Results are read from the server's recorded requests and state, from the Root's
 * changeLive calls, or from the activity finishing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.live.viewer.ViewerViewModel
import app.viewer.network.ViewerRemoteDataSource
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import kotlinx.coroutines.runBlocking
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewerserver.ViewerServer
import java.time.Duration

/** The recommend popup of a replay page being left, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RecommendPopupTest {

    /**
     * JUnit 4 builds a new instance of the class for each test, so every test starts its own
     * server here and stops it in tearDown.
     */
    private val server: ViewerServer = LocalViewerApi.startStandIn()

    @Before
    fun setUp() {
        // Set before openPage runs, so any code that reads
        // ShoppingLiveViewerSdkManager.applicationContext gets the test application.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // (the preferences outlive a test) Not shown yet.
        CalreDexViewerPreference.setViewerTypeShown(LiveViewerType.REPLAY.viewerType, false)
    }

    /** The viewers opened; each is closed. */
    private val viewers = mutableListOf<ActivityController<Root>>()

    @After
    fun tearDown() {
        // Every activity that openPage built is destroyed, including the second viewer that the
        // last test opens; only then is this test's server stopped.
        viewers.forEach { it.destroy() }
        LocalViewerApi.stop(server)
    }

    /** The viewer's root as the popup sees it: the requests it is asked to show. */
    class Root : FragmentActivity(), CalreDexViewerRoot {
        /**
         * Holds every request passed to changeLive, in call order; a tap in the popup is expected
         * to add exactly one entry.
         */
        val shown = mutableListOf<CalreDexViewerRequestInfo>()

        /**
         * Records the request instead of switching the page, so a test can read which broadcast
         * the popup chose.
         */
        override fun changeLive(viewerRequestInfo: CalreDexViewerRequestInfo) {
            shown += viewerRequestInfo
        }
    }

    /** A replay page whose store holds the replay's info, as the replay's view model fills it. */
    internal class ReplayPage : CalreDexViewerBaseFragment() {
        /**
         * Assigned by openPage before the fragment is added; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var store: ViewerViewModel

        /**
         * Returns the prepared store rather than building one from requestInfo, so the page works
         * with the info that openPage already loaded.
         */
        override fun createDataStore(requestInfo: CalreDexViewerRequestInfo): BaseLiveViewerController = store

        /**
         * A bare container is enough, because the popup shows as a dialog and needs only a host
         * view.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FrameLayout(inflater.context)

        /**
         * The base fragment's argument check runs on the Bundle set by openPage, and then the
         * recommend popup dialog is bound to this page; the dialog later appears in this page's
         * childFragmentManager under RecommendPopupDialog.TAG.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            finishIfInvalidArguments()
            RecommendPopupDialog.bind(this)
        }
    }

    /**
     * Runs at most 200 rounds. Each round advances the main looper's clock by 50 ms, checks the
     * condition, and then sleeps 10 ms of real time so work on other threads can finish. That is
     * up to 10 s of looper time. If the condition never holds, it returns anyway and the next
     * assertion fails.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Collects the text of every TextView in depth-first order, whether shown or not; for example,
     * a group holding TextView "A" and a subgroup with "B" gives ["A", "B"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the resumed root activity and the replay page added to it, with the page's store
     * already holding the replay's live info.
     */
    internal fun openPage(request: CalreDexViewerRequestInfo): Pair<Root, ReplayPage> {
        // setup() takes the activity to resumed, and the controller is kept in viewers so tearDown
        // destroys it.
        val root = Robolectric.buildActivity(Root::class.java).setup().also { viewers += it }.get()
        val page = ReplayPage().apply {
            // The request goes both into the fragment's arguments, under
            // ViewerConstants.LIVE_VIEWER_REQUEST_INFO, and into the store.
            arguments = Bundle().apply { putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, request) }
            store = ViewerViewModel(request).apply {
                // runBlocking holds the test thread until the server answers, so the store has its
                // live info before the page is created.
                setLiveInfo(runBlocking { ViewerRemoteDataSource().getLiveInfo(request.liveId, "test") })
                // An empty observer with no lifecycle owner keeps broadcastState observed for the
                // rest of the test.
                broadcastState.observeForever { }
            }
        }
        // commitNow adds the page synchronously, so onViewCreated has run and the popup is bound
        // by the time openPage returns.
        root.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return root to page
    }

    @Test
    fun leavingAReplayShowsItsRecommendationsAndATapOpensOne() {
        val (root, page) = openPage(CalreDexViewerRequestInfo("${server.baseUrl}/replays/2001"))
        // ViewModelProvider(page) returns the same instance that code scoped to the page gets,
        // because both use the page's ViewModelStore.
        val viewModel = ViewModelProvider(page)[RecommendPopupViewModel::class.java]

        // The header's close: the popup takes it over.
        assertTrue(viewModel.requestRecommendPopup())
        // Waits until the dialog's view holds more than three texts, meaning its list rows are
        // filled and not just its fixed texts.
        idleUntil { page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG)?.view?.let { texts(it).size > 3 } == true }
        val popup = page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG) as RecommendPopupDialog
        // toList takes a snapshot of the recorded requests before they are searched.
        assertTrue(server.requests.toList().any { it.startsWith("GET /v1/broadcast/2001/replays/recommend-popup") })
        val shown = texts(popup.requireView())
        assertTrue(shown.toString(), "More from Kitchen Lab" in shown && "Camping cookware, just ended" in shown)

        // The recommendation list is read as the second child of the popup's root view, so this
        // depends on the dialog's layout order.
        val list = (popup.requireView() as ViewGroup).getChildAt(1) as RecyclerView
        // Picks the row whose texts include the live broadcast's title; first throws if no
        // attached row has it.
        val live = (0 until list.childCount).map { list.getChildAt(it) }.first { "Spring vegetables, straight from the farm" in texts(it) }
        live.performClick()
        idleUntil { root.shown.isNotEmpty() }

        // The tap is logged, the popup closes and the viewer shows the broadcast tapped.
        val log = server.state.root.getAsJsonArray("recommendLogs").single().asJsonObject
        assertEquals("CLOSE_POPUP", log.get("actionType").asString)
        assertEquals("1001", log.get("contentId").asString)
        assertEquals(1001L, root.shown.single().liveId)
        assertTrue(root.shown.single().isLive)
        // Waits until the dialog's tag is gone from the page's child fragment manager.
        idleUntil { page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG) == null }
    }

    @Test
    fun thePopupsCloseEndsTheViewer() {
        val (root, page) = openPage(CalreDexViewerRequestInfo("${server.baseUrl}/replays/2001"))
        assertTrue(ViewModelProvider(page)[RecommendPopupViewModel::class.java].requestRecommendPopup())
        idleUntil { page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG)?.view?.let { texts(it).size > 3 } == true }
        val popup = page.childFragmentManager.findFragmentByTag(RecommendPopupDialog.TAG) as RecommendPopupDialog

        val content = popup.requireView() as ViewGroup
        // The last child of the popup's content view is taken as its close control.
        content.getChildAt(content.childCount - 1).performClick()
        // Clicking it finishes the root activity, which ends the viewer.
        assertTrue(root.isFinishing)
    }

    @Test
    fun thePopupShowsOnceForAViewerTypeAndNeverForALinkFromAShortClip() {
        val (_, page) = openPage(CalreDexViewerRequestInfo("${server.baseUrl}/replays/2001"))
        val viewModel = ViewModelProvider(page)[RecommendPopupViewModel::class.java]
        assertTrue(viewModel.requestRecommendPopup())
        // A non-null recommendItems value means the popup's recommendations have loaded.
        idleUntil { viewModel.recommendItems.value != null }
        assertNotNull(viewModel.recommendItems.value)

        // Shown once: the next close goes on without it.
        assertFalse(viewModel.requestRecommendPopup())

        // A second viewer of another replay, opened with fromShortClip=true; its own view model
        // refuses the popup.
        val (_, fromClip) = openPage(CalreDexViewerRequestInfo("${server.baseUrl}/replays/2002?fromShortClip=true"))
        assertFalse(ViewModelProvider(fromClip)[RecommendPopupViewModel::class.java].requestRecommendPopup())
    }
}
