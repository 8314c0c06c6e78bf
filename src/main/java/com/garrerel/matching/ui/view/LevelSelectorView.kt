/*
 * Builds the level-picker screen's view layer: on construction it loads a banner ad and wires each
 * button to post an event on the bus, leaving the response to whoever listens there. Difficulty
 * buttons send level numbers 0 to 3, from easy to very hard.
 */
package com.garrerel.matching.ui.view

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.garrerel.matching.R
import com.garrerel.matching.extensions.fullWidthAsSize
import com.garrerel.matching.ui.activities.LevelSelectorActivity
import com.nerdscorner.mvplib.events.view.BaseActivityView

class LevelSelectorView(activity: LevelSelectorActivity) : BaseActivityView<LevelSelectorActivity>(activity) {

    /**
     * Property initializers run before the init block below, so adLayout is already bound when
     * loadAd adds the banner to it.
     */
    private val adLayout : LinearLayout = activity.findViewById(R.id.adLayout)
    private val gameTitle : TextView = activity.findViewById(R.id.game_title)

    init {
        loadAd()

        activity.findViewById<View>(R.id.easyBtn).setOnClickListener { bus.post(StartLevelEvent(0)) }
        activity.findViewById<View>(R.id.normalBtn).setOnClickListener { bus.post(StartLevelEvent(1)) }
        activity.findViewById<View>(R.id.hardBtn).setOnClickListener { bus.post(StartLevelEvent(2)) }
        activity.findViewById<View>(R.id.veryHardBtn).setOnClickListener { bus.post(StartLevelEvent(3)) }
        activity.findViewById<View>(R.id.rateBtn).setOnClickListener { bus.post(RateAppEvent()) }
        activity.findViewById<View>(R.id.menuBtn).setOnClickListener { bus.post(OpenMenuEvent()) }
    }

    fun setGameTitle(title: String) {
        gameTitle.text = title
    }

    private fun loadAd() {
        // If the activity is null, no ad view is created or added.
        activity?.let {
            val adView = AdView(it)
            adView.adSize = it.fullWidthAsSize
            adView.visibility = View.VISIBLE
            adView.setBackgroundColor(Color.TRANSPARENT)
            adView.adUnitId = it.getString(R.string.home_banner_id)
            // The request is tagged as child-directed and limits ad content to the G rating.
            adView.loadAd(AdRequest.Builder()
                                  .tagForChildDirectedTreatment(true)
                                  .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                                  .build())
            adLayout.addView(adView)
        }
    }

    /**
     * Posted with levelNumber 0 to 3 by the four difficulty buttons.
     */
    class StartLevelEvent(val levelNumber: Int)
    class RateAppEvent
    class OpenMenuEvent
}
