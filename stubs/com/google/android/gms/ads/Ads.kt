// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: only the members this
// project calls. There is no ad network, so no ad ever loads and nothing is shown.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    private var requestConfiguration = RequestConfiguration(0, "")

    fun getRequestConfiguration() = requestConfiguration

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }

    fun initialize(context: Context) {}
}

class RequestConfiguration internal constructor(private val tagForChildDirectedTreatment: Int, private val maxAdContentRating: String) {

    fun toBuilder() = Builder(tagForChildDirectedTreatment, maxAdContentRating)

    class Builder internal constructor(private var tagForChildDirectedTreatment: Int, private var maxAdContentRating: String) {
        fun setTagForChildDirectedTreatment(tag: Int) = apply { tagForChildDirectedTreatment = tag }
        fun setMaxAdContentRating(rating: String) = apply { maxAdContentRating = rating }
        fun build() = RequestConfiguration(tagForChildDirectedTreatment, maxAdContentRating)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val MAX_AD_CONTENT_RATING_G = "G"
    }
}

class AdRequest private constructor() {

    class Builder {
        fun tagForChildDirectedTreatment(tag: Boolean) = this
        fun setMaxAdContentRating(rating: String) = this
        fun build() = AdRequest()
    }

    companion object {
        const val MAX_AD_CONTENT_RATING_G = "G"
    }
}

class AdSize private constructor() {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    /**
     * Fixed at false in this stub, while the SDK's InterstitialAd reports true once an ad has
     * loaded.
     */
    val isLoaded = false

    /**
     * Does nothing and never calls the listener, unlike the SDK, which requests an ad and reports
     * the load or failure to it.
     */
    fun loadAd(request: AdRequest) {}

    fun show() {}
}
