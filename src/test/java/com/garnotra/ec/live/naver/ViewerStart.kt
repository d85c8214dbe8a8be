/*
 * Drives the viewer end to end inside one Robolectric test. start reads the link and the step file
 * from system properties, finds or starts the local server, builds the host activity and then the
 * activity it started, and runs takeStep, settle and report for each step. settle is the single
 * clock: it advances the main looper by the real time that has passed and redraws every shown
 * window, so animations, the paced audio track and the player move together. windows and find look
 * for views across every window root except the host's. report reads the fragments, texts, player
 * state and new server requests, and keeps requestsSeen and reopened from one step to the next.
 */
package com.garnotra.ec.live.naver

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.live.api.CalreDexWebApi
import com.google.gson.JsonParser
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekThumbnailImageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import viewerserver.ViewerServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The start command (`./start '<deep link>' [step ...]`): points the viewer at the server stand-in
 * (one already running on its port, else one started here), runs the host's part under
 * Robolectric, then the viewer it opens, and takes the user's steps: `tap:<view id name or text>`,
 * `type:<view id name, hint or text>=<text>`, `swipe:up|down`, `back`, `wait:<seconds>`, `login`. After the
 * start and each step it prints the fragments shown, the texts on screen (dialogs and sheets too),
 * the player's state and position and the stand-in's requests since the last step, and writes the
 * screenshot. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealTimeAudioTrack::class], qualifiers = ViewerStart.SCREEN)
class ViewerStart {

    /**
     * Returns the server's whole request log. startServer sets it before any report, and report
     * compares it against requestsSeen.
     */
    private lateinit var requests: () -> List<String>
    /**
     * The number of log entries already printed; report prints only the entries after it.
     */
    private var requestsSeen = 0
    /**
     * The host activity's decor view, left out of windows() so that steps and reports see only the
     * viewer.
     */
    private var hostWindow: View? = null
    /**
     * An intent that opens the viewer's root activity again. report finds it and the step loop
     * takes it up right after that report.
     */
    private var reopened: Intent? = null
    /**
     * The base path for screenshots; each step's file adds a suffix taken from the step's name.
     */
    private val screenshot = File(System.getProperty("start.screenshot", "target/start-screenshot.png"))

    @Test
    fun start() {
        // A missing property gives an empty link rather than null.
        val link = System.getProperty("start.link").orEmpty()
        // The file holds one step per line. Blank lines are dropped, and with no property there
        // are no steps.
        val steps = System.getProperty("start.steps")?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }
        // The server is settled before any activity is built, so that the first requests reach it.
        startServer()
        // A screen's frames come at its pace: Robolectric's choreographer would otherwise run each
        // animation's frames, and advance the clock through them, at once.
        ShadowChoreographer.setPaused(true)
        // 16 ms a frame is about 60 frames a second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // A phone's PiP: the viewer's PiP button and leaving the app take the player into its window.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        // A login put first is the host's, before it opens the viewer.
        steps.takeWhile { it == "login" }.forEach { takeStep(null, it) }
        println("deep link: $link")
        // setup() takes the host through create, start and resume. The activity the host starts is
        // only recorded, not launched, so it is built below from the recorded intent.
        val host = Robolectric.buildActivity(
            ExampleHostActivity::class.java,
            Intent().putExtra(ExampleHostActivity.EXTRA_LINK, link)
        ).setup().get()
        hostWindow = host.window.decorView
        // nextStartedActivity takes the first intent the host started and removes it from the
        // queue.
        val started = shadowOf(host).nextStartedActivity
        if (started == null) {
            println("the viewer was not started")
        } else {
            // root is replaced when the viewer reopens, so later steps and reports use the newest
            // activity.
            var root = open(started)
            // The first wait is the longer one (start.settle, 6 s by default), so the first page
            // can load and begin playing before it is reported.
            settle(START_SECONDS)
            println("activity: ${root.javaClass.name}${if (root.isFinishing) " (finished)" else ""}")
            report(root, "start")
            // Leading login steps already ran before the host. dropWhile skips only that leading
            // run, so a later login still runs here, with the viewer open.
            steps.dropWhile { it == "login" }.forEach { step ->
                takeStep(root, step)
                settle(STEP_SECONDS)
                report(root, step)
                // The viewer opened again (from the in-app PiP window): the run goes on in it.
                reopened?.let { intent -> reopened = null; root.window.decorView.visibility = View.GONE; root = open(intent); settle(START_SECONDS); report(root, "reopened") }
            }
        }
        // The host's method-channel calls from the whole run, printed once after all the steps.
        host.methodChannel.invocations.forEach { println("method channel: $it") }
    }

    /**
     * Builds and sets up whatever activity class the intent names. An intent without a component
     * fails at the !!.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()

    /** The stand-in already running on its port, else a new one in this process. */
    private fun startServer() {
        val port = ViewerServer.port()
        val base = "http://localhost:$port"
        // A request log that answers within the 500 ms connect timeout means a server is already
        // running. Any failure, a refused connection included, counts as no server.
        val running = runCatching { URL("$base/_standin/requests").openConnection().apply { connectTimeout = 500 }.getInputStream().close() }.isSuccess
        if (running) {
            println("server stand-in: $base (already running)")
            // An outside server's requests come from its log endpoint, as a JSON object holding a
            // requests array of strings.
            requests = {
                val log = JsonParser.parseString(URL("$base/_standin/requests").readText()).asJsonObject
                log.getAsJsonArray("requests").map { it.asString }
            }
            // Requests made before this run are counted as already seen, so they are never
            // printed.
            requestsSeen = requests().size
            LocalViewerApi.pointViewerAt(base)
        } else {
            // If starting on the chosen port fails for any reason, startStandIn is tried again
            // without a port.
            val server = runCatching { LocalViewerApi.startStandIn(port) }.getOrElse { LocalViewerApi.startStandIn() }
            println("server stand-in: ${server.baseUrl} (started here)")
            // The list is copied under its own lock, so report iterates over a snapshot.
            requests = { synchronized(server.requests) { server.requests.toList() } }
        }
    }

    /**
     * root is null only before the viewer exists, when only login steps run; swipe needs it.
     */
    private fun takeStep(root: FragmentActivity?, step: String) {
        println()
        println("step: $step")
        val name = step.substringBefore(':')
        // A step without a colon, such as back, gets an empty argument. For type:query=shoes the
        // name is type and the argument is query=shoes.
        val argument = step.substringAfter(':', "")
        when (name) {
            "tap" -> find(argument)?.let(::tap) ?: println("  no view shown for \"$argument\"")
            "type" -> {
                val target = argument.substringBefore('=')
                // Only an EditText can match, so a label whose text equals the field's hint is
                // passed over and the field itself is chosen.
                val field = (find(target) { it is EditText } as? EditText)
                if (field == null) println("  no text field shown for \"$target\"") else {
                    // The field takes focus first, as a user's tap would give it, before its text
                    // changes.
                    field.requestFocus()
                    // Without an = the field is cleared to empty text.
                    field.setText(argument.substringAfter('=', ""))
                }
            }
            "swipe" -> swipe(root!!, up = argument != "down")
            "drag" -> {
                val target = argument.substringBefore('=')
                // The share is a fraction of the track from 0 to 1. A missing or unreadable share
                // drags to the middle, 0.5.
                find(target)?.let { drag(it, argument.substringAfter('=', "").toFloatOrNull() ?: 0.5f) } ?: println("  no view shown for \"$target\"")
            }
            "release" -> finger?.invoke(MotionEvent.ACTION_UP) ?: println("  no finger down")
            // The host's login (its sign-in is not rebuilt): the portal's login cookie, which the viewer reads.
            "login" -> CookieManager.getInstance().setCookie(PORTAL_URL, "session=start")
            "back" -> windows().last().let { window ->
                listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
            }
            "wait" -> settle(argument.toDoubleOrNull() ?: 1.0)
            // What the shown web page's script hands the viewer (Robolectric runs no page script).
            "web" -> (windows().asReversed().firstNotNullOfOrNull(::findWebView)?.let { shadowOf(it).getJavascriptInterface(CalreDexWebApi.interfaceName) } as? CalreDexWebApi)
                ?.sendCalreDexData(argument) ?: println("  no web page shown that takes the viewer's data")
            else -> println("  unknown step (tap:<id or text>, type:<id or text>=<text>, swipe:up|down, drag:<id or text>=<share>, release, back, wait:<seconds>, login, web:<json>)")
        }
    }

    /** The views of every window the viewer shows, its activity's first and the topmost last (not the host's behind it). */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { global ->
        global.viewRootNames.mapNotNull { global.getRootView(it) }.filter { it.isShown && it !== hostWindow }
    }


    /**
     * A view counts only if it and all its ancestors are visible and some part of it falls inside
     * the window. getGlobalVisibleRect is false for a view that is clipped away entirely.
     */
    private fun View.isOnScreen(): Boolean = isShown && getGlobalVisibleRect(Rect())

    /** The topmost view shown whose id name, text, hint or description is [key]. */
    private fun find(key: String, accept: (View) -> Boolean = { true }): View? {
        // A view matches if its id entry name, text, hint or content description equals the key
        // exactly after trimming. An id that is not a resource gives no name rather than an error.
        fun matches(view: View): Boolean {
            val idName = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val texts = listOfNotNull(idName, (view as? TextView)?.text, (view as? TextView)?.hint, view.contentDescription)
            return texts.any { it.toString().trim() == key }
        }
        fun search(view: View): View? {
            if (!view.isOnScreen()) return null
            // Children are searched from last to first, the order in which later children draw
            // over earlier ones, and a match in a child wins over its parent. A parent that is not
            // on screen hides its whole subtree.
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) search(view.getChildAt(i))?.let { return it }
            return view.takeIf { matches(it) && accept(it) }
        }
        // Windows are searched from the topmost down.
        return windows().asReversed().firstNotNullOfOrNull(::search)
    }

    /** A finger's tap at the middle of [view], through its window as the touch screen hands it. */
    private fun tap(view: View) {
        // The offset is within the view's window and the events go to that window's root, so x and
        // y are window coordinates.
        val location = IntArray(2).also(view::getLocationInWindow)
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        val downTime = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0))
        // The viewer runs for 0.1 s between down and up, as a finger's press lasts. Both events
        // share one downTime, so they form a single gesture.
        settle(0.1)
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The finger a drag holds down until the release step: it hands [view] its next action where it rests. */
    private var finger: ((Int) -> Unit)? = null

    /** A finger put down on [view] (a seek bar) at its thumb and moved to [share] of its track, held there. */
    private fun drag(view: View, share: Float) {
        val location = IntArray(2).also(view::getLocationInWindow)
        val y = location[1] + view.height / 2f
        // Maps a share to an x inside the padding. A 1000 px bar with 50 px of padding on each
        // side puts 0.5 at 50 + 900 × 0.5 = 500 px from its left edge.
        val x = { part: Float -> location[0] + view.paddingLeft + (view.width - view.paddingLeft - view.paddingRight) * part }
        val downTime = SystemClock.uptimeMillis()
        val touch = { action: Int, part: Float -> view.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x(part), y, 0)) }
        // The finger lands where the thumb is now: progress 30 of a max of 100 gives a share of
        // 0.3. A view that is not a SeekBar starts at its left edge.
        touch(MotionEvent.ACTION_DOWN, (view as? SeekBar)?.let { it.progress.toFloat() / it.max } ?: 0f)
        settle(0.1)
        touch(MotionEvent.ACTION_MOVE, share)
        // Later actions reuse this share and downTime, so the release lifts the finger where the
        // move left it.
        finger = { action -> touch(action, share); finger = null }
    }

    /** Drags the viewer's pager a page's height: up shows the next broadcast, down the one before. */
    private fun swipe(root: FragmentActivity, up: Boolean) {
        // The first ViewPager2 found depth-first in the activity's own window; dialogs are not
        // searched.
        val pager = findPager(root.window.decorView) ?: return println("  no pager shown")
        pager.beginFakeDrag()
        // Ten moves of a tenth of the page's height each, with the viewer running 20 ms between
        // them, make the drag gradual. A negative offset drags up toward the next page.
        repeat(10) {
            pager.fakeDragBy((if (up) -1 else 1) * pager.height / 10f)
            settle(0.02)
        }
        pager.endFakeDrag()
    }

    /**
     * The first shown WebView, in depth-first order.
     */
    private fun findWebView(view: View): WebView? = (view as? WebView)?.takeIf { it.isShown }
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    private fun findPager(view: View): ViewPager2? = view as? ViewPager2
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findPager(group.getChildAt(it)) } }

    /** Lets the viewer run, drawing its windows every 100 ms as a screen does (view animations run only as they are drawn). */
    private fun settle(seconds: Double) {
        // Sleeps in 5 ms steps and advances the main looper by the real time passed since the last
        // pass, at least 1 ms each time. This keeps posted work and animations in step with the
        // real-time audio track.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        var last = System.currentTimeMillis()
        // Starts at zero so that the first pass always draws.
        var drawn = 0L
        // A do-while runs at least one pass, so even settle(0.0) idles the looper once.
        do {
            Thread.sleep(5)
            // The viewer's clock goes as the wall clock does, as the player's sound does.
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - last).coerceAtLeast(1)))
            last = now
            if (now - drawn >= 100) {
                // screen is a scratch canvas: what matters is that the windows are drawn, not the
                // pixels.
                windows().forEach { it.drawNow(screen) }
                drawn = now
            }
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Draws the window now: a draw outside the window's frames keeps the drawing time of its last
     * frame, by which view animations (a fade of the controls) go, so it is set to the clock's.
     */
    private fun View.drawNow(canvas: Canvas) {
        // mAttachInfo is a private View field reached by reflection. A detached view has none, and
        // then only the draw happens.
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(this)
        // Sets the attach info's mDrawingTime to the current uptime before drawing.
        attachInfo?.javaClass?.getDeclaredField("mDrawingTime")?.apply { isAccessible = true }?.setLong(attachInfo, SystemClock.uptimeMillis())
        draw(canvas)
    }

    /**
     * A 1080 x 1920 bitmap that settle draws into; screenshots use a bitmap of their own.
     */
    private val screen = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))

    /**
     * Started activities are drained before the requests are read, so the page fetched for an
     * intent's url extra appears among this step's requests.
     */
    private fun report(root: FragmentActivity, step: String) {
        root.supportFragmentManager.fragments.forEach { printFragment(it, "  ") }
        val texts = mutableListOf<String>()
        windows().forEach { collectTexts(it, texts) }
        println("texts on screen: $texts")
        // The last resumed viewer page, in depth-first fragment order, stands for the page on
        // screen. With no such page, the report says player: none.
        val page = shownPages(root.supportFragmentManager.fragments).lastOrNull()
        val player = page?.getPrismPlayerManager()?.prismPlayer
        println(if (player == null) "player: none" else "player: ${player.state} at ${player.currentPosition} ms of ${player.duration} ms")
        // A live not on air yet: its standby image, and its standby video while it loops.
        if (windows().any { it.findViewById<View>(R.id.iv_standby_image)?.isOnScreen() == true }) println("standby image shown")
        (page as? CalreDexViewerFragment)?.standbyPlayerManager?.takeIf { it.hasActivePlayer() }?.let { println("standby video playing: ${it.playerInfo?.vodUrl}") }
        if (windows().any { it.findViewById<View>(R.id.iv_landscape_bg)?.isOnScreen() == true }) println("landscape background shown")
        // Reports the seek preview's image URI, and notes when no drawable has been set yet.
        windows().firstNotNullOfOrNull { it.findViewById<CalreDexCustomSeekThumbnailImageView>(R.id.seek_thumbnail_view)?.takeIf { view -> view.isOnScreen() } }
            ?.let { println("seek preview shown: ${it.thumbnailUri ?: "no image"}${if (it.drawable == null) " (not loaded)" else ""}") }
        if (root.isInPictureInPictureMode) println("in the PiP window")
        if (root.isFinishing) println("the viewer closed")
        // Pages the viewer opens outside itself (the host's web view, a share sheet): Robolectric starts no other activity.
        // The in-app PiP window over the app, where a clip plays on after the viewer is left.
        windows().filterIsInstance<PrismPlayerView>().forEach { window ->
            val player = window.player
            println("in-app PiP window: ${player?.state ?: "no player"}${player?.let { " at ${it.currentPosition} ms" }.orEmpty()}")
        }
        // generateSequence stops at the first null, so this drains every intent queued since the
        // last report, the root activity's first and then the application's.
        generateSequence { shadowOf(root).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.forEach { intent ->
            if (intent.component?.className == CalreDexViewerRootActivity::class.java.name) reopened = intent
            println("viewer opened: ${intent.component?.className ?: intent.action} ${intent.extras?.keySet()?.joinToString { "$it=${intent.extras?.get(it)}" }.orEmpty()}")
            // The web view's page loads from the stand-in (Robolectric's web view loads none).
            intent.getStringExtra("url")?.takeIf { it.startsWith("http://localhost") }?.let { runCatching { URL(it).readBytes() } }
        }
        val all = requests()
        // With 12 seen and 15 in the log, only the last three are printed, and 15 becomes the
        // count seen.
        all.drop(requestsSeen).forEach { println("server took: $it") }
        requestsSeen = all.size
        // The start screenshot keeps the base name, for example start-screenshot.png. For a step,
        // every character except letters, digits, underscore, dot and hyphen becomes an
        // underscore, so tap:Buy gives start-screenshot-tap_Buy.png.
        screenshot(windows(), File(screenshot.parentFile, screenshot.nameWithoutExtension + if (step == "start") ".png" else "-$step.png".replace(Regex("[^\\w.-]"), "_")))
    }

    /**
     * Resumed fragments and their resumed children, depth-first with each parent before its
     * children. A fragment that is not resumed hides its whole subtree.
     */
    private fun shownPages(fragments: List<Fragment>): List<CalreDexViewerBaseFragment> =
        fragments.filter { it.isResumed }.flatMap { listOfNotNull(it as? CalreDexViewerBaseFragment) + shownPages(it.childFragmentManager.fragments) }

    private fun printFragment(fragment: Fragment, indent: String) {
        if (!fragment.isResumed) return
        // Prints the argument values whose text contains url=, to show which address a page was
        // opened with. A fragment without arguments prints none.
        val url = fragment.arguments?.keySet()?.mapNotNull { key -> @Suppress("DEPRECATION") fragment.arguments?.get(key)?.toString()?.takeIf { "url=" in it } }
        println("${indent}fragment: ${fragment.javaClass.name} ${url.orEmpty().joinToString()}")
        fragment.childFragmentManager.fragments.forEach { printFragment(it, "$indent  ") }
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // Texts are collected in drawing order, parents before children, skipping views not on
        // screen and blank texts.
        if (!view.isOnScreen()) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    /** The windows drawn one over another, as the screen shows them. */
    private fun screenshot(windows: List<View>, file: File) {
        // With no window shown, no file is written and nothing is printed.
        val first = windows.firstOrNull() ?: return
        // The first window, the activity's, sets the image size. Before layout its size is zero,
        // and 1080 x 1920 is used instead.
        val bitmap = Bitmap.createBitmap(first.width.takeIf { it > 0 } ?: 1080, first.height.takeIf { it > 0 } ?: 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { window ->
            val location = IntArray(2).also(window::getLocationOnScreen)
            canvas.save()
            canvas.translate(location[0].toFloat(), location[1].toFloat())
            window.drawNow(canvas)
            canvas.restore()
        }
        // absoluteFile gives even a bare file name a parent directory to create.
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }

    companion object {
        /** A common phone's screen (on Robolectric's default, 320x470 dp, the option sheet's summary lies over its quantities). */
        const val SCREEN = "w360dp-h640dp-xxhdpi"
        private const val PORTAL_URL = "https://p.example"
        /**
         * Seconds to wait after starting or reopening, set by start.settle. An unreadable value
         * falls back to 6, and STEP_SECONDS falls back to 2 in the same way.
         */
        private val START_SECONDS = System.getProperty("start.settle")?.toDoubleOrNull() ?: 6.0
        private val STEP_SECONDS = System.getProperty("start.step.settle")?.toDoubleOrNull() ?: 2.0
    }
}
