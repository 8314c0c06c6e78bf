/*
 * Keeps the app's shared light typeface, loaded from assets. It stays null until initFonts runs.
 */
package com.garrerel.matching.managers

import android.content.Context
import android.graphics.Typeface

object FontsManager {

    private const val LIGHT_FONT_PATH = "fonts/shablagoocond.ttf"

    var lightTypeface: Typeface? = null
        private set

    fun initFonts(context: Context) {
        lightTypeface = Typeface.createFromAsset(context.assets, LIGHT_FONT_PATH)
    }
}
