package com.belbevik.dominoscore

import android.view.MotionEvent
import android.view.View

// Keeps the parent from stealing the gesture while the view is being touched.
internal object ParentTouchInterceptListener : View.OnTouchListener {
    /**
     * Always consumes the event after forwarding it to the view itself.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_CANCEL is not handled, so a cancelled gesture leaves parent interception
            // disabled.
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }
        v.onTouchEvent(event)
        return true
    }
}
