/*
 * Shows the level-lost message with the score on a second line through showPopup; its
 * back-to-levels button, the only way out, answers the callback with true.
 */
package com.garrerel.matching.ui.dialog

import android.app.Activity
import android.widget.TextView
import com.garrerel.matching.R

class PopupLevelLost(private val activity: Activity, private val score: Int, private val callback: ICallback) {

    interface ICallback {
        fun onResponse(accept: Boolean)
    }

    fun show() {
        val message = TextView(activity).apply {
            text = "${activity.getString(R.string.level_lost)}\n${activity.getString(R.string.score_x, score)}"
        }
        showPopup(activity, message, R.string.back_to_levels) { callback.onResponse(true) }
    }
}
