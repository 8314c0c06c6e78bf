/*
 * Keeps at most one interstitial ad per AdType in a shared map, requested as child-directed and
 * G-rated. An ad enters the map when its load starts, leaves it when the load fails or when it is
 * shown, and only then can a new load for that type begin.
 */
package com.garrerel.matching.utils

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

object AdManager {
    private val interstitialAds = hashMapOf<AdType, InterstitialAd>()

    fun loadInterstitialAd(context: Context, adUnit: String, adType: AdType) {
        // Only one ad per type is kept; later loads are ignored until it is shown or fails to load.
        if(interstitialAds.contains(adType))
            return
        val ad = InterstitialAd(context)
        ad.adUnitId = adUnit
        ad.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                interstitialAds.remove(adType)
            }
        }
        ad.loadAd(AdRequest
                .Builder()
                .tagForChildDirectedTreatment(true)
                .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                .build())
        // Stored while still loading, so a show call made too early skips it, but it stays in the
        // map for later.
        interstitialAds[adType] = ad
    }

    fun showInterstitialAd(adType: AdType) {
        val ad: InterstitialAd? = interstitialAds[adType]
        if(ad?.isLoaded == true) {
            interstitialAds.remove(adType)
            ad.show()
        }
    }

    fun showInterstitialAd(adType: AdType, adListener: AdListener) {
        val ad: InterstitialAd? = interstitialAds[adType]
        if(ad?.isLoaded == true) {
            interstitialAds.remove(adType)
            // Replaces the load-failure listener; the ad is already out of the map.
            ad.adListener = adListener
            ad.show()
        }
        else
            adListener.onAdClosed()
    }

    enum class AdType {
        OPEN_LEVEL, LEVEL_COMPLETED
    }
}
