package com.syratia.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.support.v4.view.ViewPager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): launches the app as Android does, against the shop-server stand-in,
 * and prints and draws the launcher screen and the home screen. Left out of the test runs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
class StartApp {

    @Test
    fun start() {
        println("Shop server stand-in at ${Shop.server.address}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcherClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val launcher = Robolectric.buildActivity(launcherClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show("launcher", launcher)

        // First run: the guide pages; the button on the last one opens the main screen.
        val pager = launcher.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = pager.adapter!!.count - 1
        shadowOf(Looper.getMainLooper()).idle()
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }
        pages.mapNotNull { it.findViewById<TextView>(R.id.tv_go) }.forEach { it.performClick() }
        val next = shadowOf(launcher).nextStartedActivity
        val mainClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val main = Robolectric.buildActivity(mainClass, next).setup().get()
        // Waits for the recommended goods, then gives the pictures time to arrive.
        idleUntil { visibleTexts(main.window.decorView).any { it.startsWith("\u00A5") } }
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        show("home", main)
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== $name screen (${activity.javaClass.simpleName}) ==")
        visibleTexts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }
}
