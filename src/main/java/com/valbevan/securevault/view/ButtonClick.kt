/*
 * Clicks the button at once, then shows it pressed for duration milliseconds.
 */
package com.valbevan.securevault.view

import android.widget.ImageButton

fun ImageButton.simulateClick(duration: Long = 50L) {
    performClick()
    isPressed = true
    invalidate()

    postDelayed({
        invalidate()
        isPressed = false

    }, duration)
}
