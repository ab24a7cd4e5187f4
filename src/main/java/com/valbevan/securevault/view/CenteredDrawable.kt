/*
 * Wraps another drawable, reporting its intrinsic size and passing color filters through. It draws
 * the wrapped drawable on a canvas shifted vertically by the difference of the two half heights.
 */
package com.valbevan.securevault.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class CenteredDrawable(private val drawable: Drawable) : Drawable() {

    override fun setAlpha(alpha: Int) { /* ignored */
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getIntrinsicHeight(): Int {
        return drawable.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return drawable.intrinsicWidth
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun draw(canvas: Canvas) {
        val halfCanvasHeight = canvas.height / 2
        val halfDrawableHeight = drawable.intrinsicHeight / 2
        canvas.save()
        // The shift is half the drawable height minus half the canvas height, each halved with
        // integer division: canvas 100 and drawable 40 give -50 + 20 = -30, which moves it up 30.
        canvas.translate(0f, (-halfCanvasHeight + halfDrawableHeight).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
