/*
 * Carries the selector's game title and keeps one persisted accent flag for the more button, read
 * and written through SharedPreferencesUtils.
 */
package com.garrerel.matching.ui.model

import android.content.Context
import com.garrerel.matching.utils.SharedPreferencesUtils

class LevelSelectorModel(val gameTitle: String) {

    /**
     * Reads true until something stores false.
     */
    fun shouldShowAccentOnMoreButton(context: Context): Boolean {
        return SharedPreferencesUtils.getPreferenceBoolean(context, ACCENT_ON_MORE_BUTTON)
    }

    fun setShouldShowAccentOnMoreButton(context: Context, value: Boolean) {
        SharedPreferencesUtils.storePreferenceBoolean(context, ACCENT_ON_MORE_BUTTON, value)
    }

    companion object {
        private const val ACCENT_ON_MORE_BUTTON = "ACCENT_ON_MORE_BUTTON"
    }
}
