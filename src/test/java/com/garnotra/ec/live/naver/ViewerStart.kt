package com.garnotra.ec.live.naver

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (`./start '<deep link>'`): runs the host's part under Robolectric, then the
 * viewer it opens, and prints what the viewer shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerStart {

    @Test
    fun start() {
        val link = System.getProperty("start.link").orEmpty()
        println("deep link: $link")
        val host = Robolectric.buildActivity(
            ExampleHostActivity::class.java,
            Intent().putExtra(ExampleHostActivity.EXTRA_LINK, link)
        ).setup().get()
        val started = shadowOf(host).nextStartedActivity
        if (started == null) {
            println("the viewer was not started")
        } else {
            val root = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<FragmentActivity>, started)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("activity: ${root.javaClass.name}${if (root.isFinishing) " (finished)" else ""}")
            root.supportFragmentManager.fragments.forEach { printFragment(it, "  ") }
            val texts = mutableListOf<String>()
            collectTexts(root.window.decorView, texts)
            println("texts on screen: $texts")
            screenshot(root.window.decorView, File(System.getProperty("start.screenshot", "target/start-screenshot.png")))
        }
        host.methodChannel.invocations.forEach { println("method channel: $it") }
    }

    private fun printFragment(fragment: Fragment, indent: String) {
        println("${indent}fragment: ${fragment.javaClass.name} ${fragment.arguments?.keySet()?.associateWith { fragment.arguments?.get(it) } ?: ""}")
        fragment.childFragmentManager.fragments.forEach { printFragment(it, "$indent  ") }
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun screenshot(view: View, file: File) {
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
