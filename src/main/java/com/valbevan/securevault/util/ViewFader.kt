/*
 * Briefly flashes a view. It becomes visible and fades in over 100 ms, holds for 300 ms, then
 * fades out over 500 ms and is set to GONE. A null view does nothing.
 */
package com.valbevan.securevault.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.view.View

/**
 * Helper class
 * Perform view fade in / out action
 *
 */
object ViewFader {

    /**
     * Make view fade in and out
     *
     * @param view to fade in / out
     */
    fun fadeIn(view: View?) {
        view?.animate()?.alpha(1.0f)?.setDuration(100)?.setListener(BlinkListener(view))
    }

    private class BlinkListener(private val view: View) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // Handler() binds to the looper of the thread running this callback, so the fade-out
            // is posted back to that same thread. The inner listener sets GONE only after the
            // fade-out finishes, so the view stays laid out while it is fading.
            Handler().postDelayed(
                    {
                        view.animate()
                                ?.alpha(0.0f)
                                ?.setDuration(500)
                                ?.setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        view.visibility = View.GONE
                                    }
                                })
                    },
                    300
            )
        }
    }
}
