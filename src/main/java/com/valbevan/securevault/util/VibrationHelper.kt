package com.valbevan.securevault.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Helper class perform vibration effect on haptics device
 */
object VibrationHelper {

    /**
     * Vibrate on supported device for 300 ms
     *
     * @param context context to retrieve system [Vibrator] object
     */
    fun vibrate(context: Context) {
        // A missing service yields null and nothing happens. A device without a vibrator returns
        // early.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

        vibrator?.apply {
            if (!hasVibrator()) return
            // Both branches vibrate for 300 ms. Either call needs the VIBRATE permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // VibrationEffect is available from API 26
                vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
            } else
                vibrate(300)
        }
    }
}
