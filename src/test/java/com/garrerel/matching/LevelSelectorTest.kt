/*
 * Opens LevelSelectorActivity under Robolectric and checks its title and banner, the accent flag
 * it clears, the extras each level button sends to MainActivity, the rate button's store link with
 * a web fallback, and the settings popup's sound answer. Every test opens a fresh, resumed screen
 * through open, and Robolectric gives each test fresh preferences.
 */
package com.garrerel.matching

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.garrerel.matching.managers.SoundsManager
import com.garrerel.matching.ui.activities.LevelSelectorActivity
import com.garrerel.matching.ui.activities.MainActivity
import com.garrerel.matching.ui.model.LevelSelectorModel
import com.garrerel.matching.utils.SharedPreferencesUtils
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class LevelSelectorTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Without GAME_TITLE in the intent, the screen falls back to main_title.
     */
    private fun open(intent: Intent = Intent(application, LevelSelectorActivity::class.java)) =
            Robolectric.buildActivity(LevelSelectorActivity::class.java, intent).setup().get()

    @Test
    fun showsTitleAndBannerAndClearsAccentFlag() {
        // True before the screen has opened; the empty title does not matter, since the flag does
        // not use it.
        assertTrue(LevelSelectorModel("").shouldShowAccentOnMoreButton(application))
        val activity = open()
        assertEquals(application.getString(R.string.main_title), activity.findViewById<TextView>(R.id.game_title).text.toString())
        val adLayout = activity.findViewById<LinearLayout>(R.id.adLayout)
        assertEquals(1, adLayout.childCount)
        assertTrue(adLayout.getChildAt(0) is AdView)
        // Opening the screen is expected to have stored false.
        assertFalse(LevelSelectorModel("").shouldShowAccentOnMoreButton(application))

        val titled = open(Intent(application, LevelSelectorActivity::class.java).putExtra(LevelSelectorActivity.GAME_TITLE, "Pairs"))
        assertEquals("Pairs", titled.findViewById<TextView>(R.id.game_title).text.toString())
    }

    @Test
    fun levelButtonsStartTheirBoards() {
        val activity = open()
        // Rows, columns and seconds per button; a button's index is the LEVEL_NUMBER it should
        // send.
        val levels = listOf(R.id.easyBtn to intArrayOf(3, 2, 120), R.id.normalBtn to intArrayOf(4, 3, 140),
                R.id.hardBtn to intArrayOf(5, 4, 160), R.id.veryHardBtn to intArrayOf(6, 5, 180))
        levels.forEachIndexed { level, (button, expected) ->
            activity.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each round reads only the one
            // its own click started.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            val extras = started.extras!!
            assertEquals(expected.toList(), listOf(extras.getInt(MainActivity.BOARD_ROWS), extras.getInt(MainActivity.BOARD_COLUMNS), extras.getInt(MainActivity.MAX_TIME)))
            assertEquals(level, extras.getInt(MainActivity.LEVEL_NUMBER))
            assertEquals(1, extras.getInt(MainActivity.SUB_LEVEL_NUMBER))
            // A default of -1 tells an absent STARTING_SCORE apart from a stored 0.
            assertEquals(0, extras.getInt(MainActivity.STARTING_SCORE, -1))
        }
    }

    @Test
    fun rateOpensStorePageElseWebPage() {
        val activity = open()
        activity.findViewById<View>(R.id.rateBtn).performClick()
        assertEquals(Uri.parse("market://details?id=com.garrerel.matching"), shadowOf(activity).nextStartedActivity.data)

        // Without an app for market:// links, the start throws and the web address is opened.
        shadowOf(application).checkActivities(true)
        // Only the http address gets a resolver, so with checking on the market link fails and the
        // fallback resolves.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.garrerel.matching"))
        shadowOf(application.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        activity.findViewById<View>(R.id.rateBtn).performClick()
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun settingsSoundAnswerIsStoredAndObeyed() {
        // Lets MediaPlayer prepare the raw sound, which Robolectric otherwise rejects.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val players = mutableListOf<MediaPlayer>()
        // Records each MediaPlayer created, so a suppressed sound shows as none made.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val activity = open()

        answerSettings(activity, soundOn = false)
        // SOUND_ON is the key the answer is expected to be stored under.
        assertFalse(SharedPreferencesUtils.getPreferenceBoolean(application, "SOUND_ON"))
        SoundsManager.playSound(activity, R.raw.flip, 0.2f)
        // With sound off no player was even created.
        assertTrue(players.isEmpty())

        answerSettings(activity, soundOn = true)
        SoundsManager.playSound(activity, R.raw.flip, 0.2f)
        assertEquals(1, players.size)
        // With sound on, one player was created and is playing.
        assertTrue(players[0].isPlaying)
    }

    /**
     * Opens the settings popup with menuBtn, checks the switch starts at the stored setting, sets
     * it to soundOn and presses OK.
     */
    private fun answerSettings(activity: LevelSelectorActivity, soundOn: Boolean) {
        activity.findViewById<View>(R.id.menuBtn).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val soundSwitch = shadowOf(dialog).view as Switch
        assertEquals(SoundsManager.getSoundOn(), soundSwitch.isChecked)
        soundSwitch.isChecked = soundOn
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The button's dismissal is posted to the main looper, so it is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
