/*
 * Vibrates once for the given milliseconds at default strength; VibrationEffect requires API 26 or
 * later.
 */
package com.ixvovik.driver.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

object Utils {

    fun vibrate(context: Context, milliseconds: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
