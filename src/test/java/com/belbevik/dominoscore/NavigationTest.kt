/*
 * Drives MainActivity through its settings drawer and the back key, and checks what it starts or
 * shows. Each test gets a fresh activity from Host.start through the field initialiser. back()
 * sends a full key press, down then up, and settles the looper so that toasts and drawer changes
 * are visible to the next assertion.
 */
package com.belbevik.dominoscore

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import androidx.drawerlayout.widget.DrawerLayout
import com.belbevik.dominoscore.Host.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The feedback row and the back key. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    private val activity = Host.start().get()

    private fun back() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Host.settle()
    }

    @Test
    fun feedbackOpensTheStorePageOrElseItsWebAddress() {
        tap(activity.window.decorView, R.id.button_settings_MA, R.id.text_view_feedback_MA)
        // No activity is registered for either address yet, and Robolectric records the market
        // intent as started without resolving it.
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.belbevik.dominoscore"), market.data)

        // No app takes the market address here; only a browser takes the web one.
        val web = Uri.parse("https://play.google.com/store/apps/details?id=com.belbevik.dominoscore")
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // From here on, an intent with no matching activity makes startActivity throw. The market
        // intent now fails, and the web address is what the next assertion expects to be started.
        shadowOf(activity.application).checkActivities(true)
        tap(activity.window.decorView, R.id.text_view_feedback_MA)
        assertEquals(web, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun backClosesAnOpenDrawerThenExitsOnlyOnASecondPressWithinTwoSeconds() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        tap(activity.window.decorView, R.id.button_settings_MA)
        Host.slide(activity)
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT))
        back()
        Host.slide(activity)
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT))
        assertNull(ShadowToast.getTextOfLatestToast())

        back()
        assertEquals(activity.getString(R.string.tap_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Waiting 2.1 s lets the first press's window run out. The next press therefore shows the
        // toast again instead of exiting, and only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        back()
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }
}
