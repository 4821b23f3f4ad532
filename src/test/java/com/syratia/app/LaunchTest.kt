/*
 * Drives the start screens under Robolectric. On a first run StartPageActivity shows a four-page
 * guide, and only the last page's button starts MainActivity and finishes. On later runs it skips
 * the guide and opens MainActivity after a fade. LauncherActivity opens MainActivity after about a
 * second. Each test builds activities with Robolectric and advances the main looper so delayed
 * work runs before it reads the next started activity.
 */
package com.syratia.app

import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.syratia.app.ui.launcher.LauncherActivity
import com.syratia.app.ui.login.StartPageActivity
import com.syratia.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Touching Shop.server starts the shop server lazily and sets the server.address property
     * before any activity is built.
     */
    @Before
    fun server() {
        Shop.server
    }

    @Test
    fun firstRunShowsFourGuidePagesAndTheLastOpensMain() {
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.count)

        // The button on the first page does nothing.
        pager.getChildAt(0).findViewById<TextView>(R.id.tv_go).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Moving to index 3 and idling lets the pager lay out the last page, so its button exists
        // among the children.
        pager.currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.tv_go) }.forEach { it.performClick() }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterRunsFadeTheSplashThenOpenMain() {
        // This first build counts as the first run, so the second build is expected to take the
        // splash path.
        Robolectric.buildActivity(StartPageActivity::class.java).setup()
        val again = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        // Two seconds of looper time lets the fade finish; the guide pager is left with no
        // adapter.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(null, again.findViewById<ViewPager>(R.id.view_pager).adapter)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun launcherFadesThenOpensMain() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }
}
