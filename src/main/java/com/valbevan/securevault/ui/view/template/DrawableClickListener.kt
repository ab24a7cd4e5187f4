/*
 * On finger release it compares the raw x with the right edge minus the end drawable's width and
 * padding, and it consumes the touch only when onDrawableClick is called.
 */
package com.valbevan.securevault.ui.view.template

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

// Reports taps that land on the end drawable of a TextView
abstract class DrawableClickListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent?): Boolean {
        val editText = view as TextView
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            // Index 2 is the right slot; when that slot is empty, the touch goes unconsumed.
            val endDrawable = editText.compoundDrawables[2]
            val endDrawableWidth = endDrawable?.bounds?.width() ?: return false
            if (event.rawX >= editText.right - (endDrawableWidth + editText.compoundDrawablePadding)) {
                onDrawableClick(editText)
                return true
            }
        }
        return false
    }

    abstract fun onDrawableClick(textView: TextView)

}
