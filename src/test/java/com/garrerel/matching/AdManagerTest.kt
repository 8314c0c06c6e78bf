/*
 * Checks AdManager's per-type interstitial cache by reading its private interstitialAds map
 * through reflection. A second load of a type keeps the first ad, and each type gets its own
 * entry. Showing an ad that has not loaded calls the follow-up listener's onAdClosed at once and
 * keeps the ad. A load failure reported through the ad's listener drops the entry, so the next
 * load creates a new one. The InterstitialAd in use here never reports itself loaded, so only the
 * not-loaded path is exercised.
 */
package com.garrerel.matching

import com.garrerel.matching.utils.AdManager
import com.garrerel.matching.utils.AdManager.AdType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /**
     * The field is looked up by name, so renaming it in AdManager breaks this test at run time.
     */
    private fun keptAds() = AdManager::class.java.getDeclaredField("interstitialAds").apply { isAccessible = true }.get(AdManager) as Map<*, *>

    @Test
    fun keepsOneInterstitialPerTypeAndRunsFollowUpWhenNoneIsReady() {
        val context = RuntimeEnvironment.getApplication()
        AdManager.loadInterstitialAd(context, "open", AdType.OPEN_LEVEL)
        val openLevelAd = keptAds()[AdType.OPEN_LEVEL]
        assertNotNull(openLevelAd)
        AdManager.loadInterstitialAd(context, "open again", AdType.OPEN_LEVEL)
        AdManager.loadInterstitialAd(context, "completed", AdType.LEVEL_COMPLETED)
        assertSame(openLevelAd, keptAds()[AdType.OPEN_LEVEL])
        assertEquals(2, keptAds().size)

        var followUps = 0
        AdManager.showInterstitialAd(AdType.OPEN_LEVEL, object : AdListener() {
            override fun onAdClosed() {
                followUps++
            }
        })
        assertEquals(1, followUps)
        // An ad that has not loaded stays kept.
        AdManager.showInterstitialAd(AdType.OPEN_LEVEL)
        assertSame(openLevelAd, keptAds()[AdType.OPEN_LEVEL])
        // One that fails to load is dropped, so the next load keeps a fresh ad.
        (openLevelAd as InterstitialAd).adListener?.onAdFailedToLoad(0)
        AdManager.loadInterstitialAd(context, "open after failure", AdType.OPEN_LEVEL)
        assertNotSame(openLevelAd, keptAds()[AdType.OPEN_LEVEL])
        assertNotNull(keptAds()[AdType.OPEN_LEVEL])
    }
}
