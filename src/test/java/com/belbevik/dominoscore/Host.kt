package com.belbevik.dominoscore

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The host's part, shared by the launcher and the tests: the victory sound's media info is
 * registered with Robolectric's MediaPlayer, MainActivity is started as the launcher starts it,
 * and the app's own background loads are let finish.
 */
object Host {

    fun start(): ActivityController<MainActivity> {
        // Without registered media info, Robolectric's MediaPlayer cannot prepare the victory
        // sound. This one lasts 100 ms and prepares at once.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.belbevik.dominoscore/${R.raw.victory}"),
            ShadowMediaPlayer.MediaInfo(100, 0))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both lists load on background threads, and until they publish, the board and the drawers
        // are empty.
        settle { controller.get().viewModel.players.value != null && controller.get().viewModel.games.value != null }
        return controller
    }

    /** Runs the main looper until the condition holds, giving Room's IO threads time between runs. */
    fun settle(condition: () -> Boolean = { true }) {
        // The 10 s bound turns a condition that never holds into a failure instead of a hang.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling first runs what is already posted before the condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) break
            check(System.currentTimeMillis() < end) { "the app did not get there within 10 s" }
            // Gives Room's threads time to post their results.
            Thread.sleep(10)
        }
        // Lets any reload that the last step started publish as well.
        repeat(5) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets a drawer finish sliding: time passes and the window is drawn frame by frame, as a screen does. */
    fun slide(activity: MainActivity) {
        // A 1x1 bitmap is enough, because drawing only drives the animation frames and the pixels
        // are thrown away.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // 40 frames of 16 ms give the drawer about 640 ms to settle.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
    }

    /** The rows of a list, laid out on a large enough area that every row is there. */
    fun rows(recycler: RecyclerView): List<View> {
        // Without an explicit measure and layout, an off-screen RecyclerView may have no children
        // yet.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 2000, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /** The column views of the board. */
    fun columns(activity: MainActivity): List<View> = rows(activity.findViewById(R.id.recycler_view_MA))

    /** The board: each column's name and total, in order. */
    fun board(activity: MainActivity): List<Pair<String, String>> = columns(activity).map {
        it.findViewById<TextView>(R.id.name_PVH).text.toString() to it.findViewById<TextView>(R.id.count_PVH).text.toString()
    }

    /** Clicks the views with these ids under root, one after another, as a user taps them. */
    fun tap(root: View, vararg ids: Int) {
        ids.forEach {
            // An id that is not under root gives null here, and the click then throws.
            root.findViewById<View>(it).performClick()
            settle()
        }
    }

    /** Opens the score sheet of a board column, taps the keys and adds the score. */
    fun addWithSheet(activity: MainActivity, column: Int, vararg keys: Int) {
        tap(columns(activity)[column], R.id.button_add_PHV)
        // The keys and then the add button are tapped in order, settling after each one.
        tap(sheet(activity).requireView(), *keys, R.id.button_add)
    }

    /** The score sheet that is open. */
    fun sheet(activity: MainActivity): AddScoreBottomDialogFragment =
        activity.supportFragmentManager.fragments.filterIsInstance<AddScoreBottomDialogFragment>().single()

    /** Answers the newest alert dialog with Yes (positive) or Cancel. */
    fun answer(yes: Boolean) {
        // Throws if no alert dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog()
            .getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
    }
}
