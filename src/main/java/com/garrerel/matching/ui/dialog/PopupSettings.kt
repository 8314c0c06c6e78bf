/*
 * Offers a sound switch set from SoundsManager's current state inside showPopup; pressing OK hands
 * the switch's state to the callback, and nothing here writes the setting itself.
 */
package com.garrerel.matching.ui.dialog

import android.app.Activity
import android.widget.Switch
import com.garrerel.matching.R
import com.garrerel.matching.managers.SoundsManager

class PopupSettings(private val activity: Activity, private val callback: ICallback) {

    interface ICallback {
        fun onResponse(soundsOn: Boolean)
    }

    fun show() {
        val soundSwitch = Switch(activity).apply {
            setText(R.string.sound)
            isChecked = SoundsManager.getSoundOn()
        }
        // The lambda reads isChecked at the moment OK is pressed, so any change the user made to
        // the switch is passed on.
        showPopup(activity, soundSwitch, R.string.ok) { callback.onResponse(soundSwitch.isChecked) }
    }
}
