/*
 * Shows the level-completed message with the score on a second line through showPopup; its single
 * next-level button is the only way out and always answers true.
 */
package com.garrerel.matching.ui.dialog

import android.app.Activity
import android.widget.TextView
import com.garrerel.matching.R

class PopupLevelCompleted(private val activity: Activity, private val score: Int, private val callback: ICallback) {

    interface ICallback {
        /**
         * accept is always true here, since the popup offers no refusing button.
         */
        fun onResponse(accept: Boolean)
    }

    fun show() {
        val message = TextView(activity).apply {
            text = "${activity.getString(R.string.level_completed)}\n${activity.getString(R.string.score_x, score)}"
        }
        showPopup(activity, message, R.string.next_level) { callback.onResponse(true) }
    }
}
