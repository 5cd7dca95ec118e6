package com.belbevik.dominoscore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way its host does here (README: the start command): MainActivity under
 * Robolectric with native graphics, the board drawn to target/screen.png and its texts printed.
 * Surefire's default patterns do not pick this class up; `-Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
class Launcher {

    @Test
    fun start() {
        val activity = Host.start().get()
        val root = activity.window.decorView
        // The decor view was laid out by setup, so its size follows the configured qualifiers.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if target does not
        // exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Board:")
        printTexts(activity.findViewById(R.id.container_main_MA))
        println("Screen written to target/screen.png")
    }

    private fun printTexts(view: View) {
        // Hidden subtrees are skipped, so only texts that are on screen are printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
