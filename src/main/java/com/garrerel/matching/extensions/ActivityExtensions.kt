/*
 * Activity helpers. One opens a store listing, trying the store app first and falling back to a
 * web page. The other sizes an anchored adaptive banner to the full screen width.
 */
package com.garrerel.matching.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import com.google.android.gms.ads.AdSize

/**
 * By default this opens the activity's own listing. If the activity is null or finishing, or if
 * the package is null, it does nothing.
 */
fun Activity?.openGooglePlayApplication(packageName: String? = this?.packageName) {
    if (this == null || isFinishing || packageName == null) return
    try {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        startActivity(intent)
    } catch (error: ActivityNotFoundException) {
        // This is reached when no installed app can handle the market scheme.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
        startActivity(intent)
    }
}

val Activity.fullWidthAsSize: AdSize
    get() {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()

        display.getMetrics(outMetrics)

        val density: Float = outMetrics.density
        // The width is converted from pixels to dp, since the ad size expects dp; for example,
        // 1080 px at density 2.75 gives 392.
        val adWidth = (outMetrics.widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
