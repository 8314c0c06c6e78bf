package com.garrerel.matching.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import com.garrerel.matching.managers.FontsManager

/**
 * Shows content above one button, all in the light font. The popup closes only through that
 * button.
 */
internal fun showPopup(activity: Activity, content: TextView, buttonText: Int, onButtonClick: () -> Unit) {
    content.typeface = FontsManager.lightTypeface
    content.textSize = 20f
    content.setPadding(PADDING, PADDING, PADDING, PADDING)
    val dialog = AlertDialog.Builder(activity)
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(buttonText) { _, _ -> onButtonClick() }
            .show()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).typeface = FontsManager.lightTypeface
}

private const val PADDING = 48
