/*
 * Replacement for the ColorSeekBar library view, which no registry here serves: a bar showing
 * the hue range from left to right; touching or dragging along it picks the colour under the
 * finger and hands it to the OnColorChangeListener.
 */
package com.divyanshu.colorseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ColorSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnColorChangeListener {
        fun onColorChangeListener(newColor: Int)
    }

    private val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: OnColorChangeListener? = null

    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    /** The colour at a horizontal position: red at the left edge, through the hues, to red again. */
    private fun colorAt(x: Float): Int {
        val fraction = if (width > 0) (x / width).coerceIn(0f, 1f) else 0f
        return Color.HSVToColor(floatArrayOf(fraction * 360f % 360f, 1f, 1f))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, hues, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onColorChangeListener(colorAt(event.x))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }
}
