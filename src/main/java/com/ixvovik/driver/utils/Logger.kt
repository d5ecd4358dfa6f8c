/*
 * Writes log lines under one tag: e at error level, and jsonPrint at debug level, indenting JSON
 * objects and arrays by two spaces.
 */
package com.ixvovik.driver.utils

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

object Logger {

    private const val TAG = "driver"

    fun e(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Logs JSON indented, and any other text as it is.
     */
    fun jsonPrint(message: String) {
        val text = message.trim()
        val pretty = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> message
            }
        } catch (e: Exception) {
            // Text like "{a" that fails to parse is logged unchanged.
            message
        }
        Log.d(TAG, pretty)
    }
}
