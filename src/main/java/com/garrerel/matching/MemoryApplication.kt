/*
 * Runs once when the app process starts: it loads the shared font before any screen can read it,
 * then sets up the ads SDK.
 */
package com.garrerel.matching

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.garrerel.matching.managers.FontsManager

class MemoryApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        FontsManager.initFonts(applicationContext)

        // Ad requests are marked child-directed and capped at a G content rating, and this is set
        // before initialize so that the limits apply from the first request.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build())
        MobileAds.initialize(this)
    }


}
