/*
 * Wraps one app-private SharedPreferences file holding boolean settings; each call reopens that
 * file by name, so callers need only pass a Context.
 */
package com.garrerel.matching.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtils {

    private const val PREFERENCES_NAME = "matching_preferences"

    /**
     * A key never stored reads as true.
     */
    fun getPreferenceBoolean(context: Context, key: String): Boolean {
        return getPreferences(context).getBoolean(key, true)
    }

    fun storePreferenceBoolean(context: Context, key: String, value: Boolean) {
        // apply() writes to disk in the background, but the next read in this process already sees
        // the new value.
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
}
