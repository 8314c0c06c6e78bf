/*
 * Drives MainActivity under Robolectric on boards built from intent extras, checking flips,
 * matches, score, countdown and both end popups. The main looper runs posted work only when the
 * test idles it, while the countdown moves in real time, so waitForTick and waitForPopup sleep
 * before idling.
 */
package com.garrerel.matching

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garrerel.matching.managers.SoundsManager
import com.garrerel.matching.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {

    private val application = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // Gives every MediaPlayer a 100 ms length and no preparation delay, so Robolectric can
        // prepare sounds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        SoundsManager.setSoundOn(application, true)
    }

    @After
    fun tearDown() {
        // The presenter's clock runs on a real thread until the screen pauses.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * Returns an unstarted controller so each test picks the lifecycle steps; level 0 and subLevel
     * 1 are the defaults.
     */
    private fun board(rows: Int, columns: Int, maxTime: Int, level: Int = 0, subLevel: Int = 1, score: Int = 0): ActivityController<MainActivity> {
        val intent = Intent(application, MainActivity::class.java)
                .putExtra(MainActivity.BOARD_ROWS, rows)
                .putExtra(MainActivity.BOARD_COLUMNS, columns)
                .putExtra(MainActivity.LEVEL_NUMBER, level)
                .putExtra(MainActivity.SUB_LEVEL_NUMBER, subLevel)
                .putExtra(MainActivity.MAX_TIME, maxTime)
                .putExtra(MainActivity.STARTING_SCORE, score)
        return Robolectric.buildActivity(MainActivity::class.java, intent)
    }

    /**
     * setup() runs create, start, resume and visible, so the clock is running when this returns;
     * the controller is kept for tearDown.
     */
    private fun startBoard(rows: Int, columns: Int, maxTime: Int, score: Int = 0) =
            board(rows, columns, maxTime, score = score).setup().also { controllers.add(it) }

    private fun cards(activity: MainActivity): List<View> {
        val rowsContainer = activity.findViewById<LinearLayout>(R.id.rowsContainer)
        return (0 until rowsContainer.childCount).flatMap { row ->
            val rowContainer = rowsContainer.getChildAt(row) as LinearLayout
            (0 until rowContainer.childCount).map { rowContainer.getChildAt(it) }
        }
    }

    /**
     * Each card carries its face's drawable id as a tag, so pairs are found by equal tags.
     */
    private fun image(card: View) = card.getTag(R.id.cardImageResource) as Int

    private fun faceDown(card: View) = card.findViewById<View>(R.id.cardImageFront).visibility == View.VISIBLE

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun idle(millis: Long) = looper.idleFor(Duration.ofMillis(millis))

    // Waits in real time for the presenter's clock.
    private fun waitForTick() {
        // A little over a second of real time, then the looper runs whatever the clock posted
        // meanwhile.
        Thread.sleep(1100)
        looper.idle()
    }

    private fun waitForPopup(): AlertDialog {
        // Up to 200 rounds of 50 ms, about 10 s, idling the looper each round.
        repeat(200) {
            Thread.sleep(50)
            looper.idle()
            ShadowAlertDialog.getLatestAlertDialog()?.let { return it }
        }
        throw AssertionError("no popup")
    }

    /**
     * The dialog's custom view is the popup's TextView: message line, then score line.
     */
    private fun popupText(dialog: AlertDialog) = (shadowOf(dialog).view as TextView).text.toString()

    @Test
    fun buildsBoardOfLevelWithEachFaceOnTwoCards() {
        // Created but not resumed, so the clock has not ticked.
        val activity = board(6, 5, 180, level = 3, subLevel = 2, score = 7).create().get()
        assertEquals(6, activity.findViewById<LinearLayout>(R.id.rowsContainer).childCount)
        val cards = cards(activity)
        assertEquals(30, cards.size)
        // 30 cards in 15 groups of exactly two: every face lies on one pair and no face on three
        // cards.
        assertEquals(List(15) { 2 }, cards.groupingBy { image(it) }.eachCount().values.toList())
        val back = cards[0].findViewById<View>(R.id.cardImageFront).background
        assertEquals(R.drawable.red_panel, shadowOf(back).createdFromResId)
        assertEquals("Score: 7", text(activity, R.id.score))
        assertEquals("180", text(activity, R.id.timeCunter))
        assertEquals("Level 2", text(activity, R.id.subLevel))
        assertEquals(1, activity.findViewById<LinearLayout>(R.id.adLayout).childCount)

        // Without extras no presenter is set and no board is built.
        val bare = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(0, bare.findViewById<LinearLayout>(R.id.rowsContainer).childCount)
    }

    @Test
    fun cardsFlipMatchAndMiss() {
        val activity = startBoard(3, 2, 120).get()
        val cards = cards(activity)
        // A 3×2 board holds three pairs; destructuring takes the two cards sharing cards[0]'s
        // face.
        val (a1, a2) = cards.filter { image(it) == image(cards[0]) }
        val others = cards.filter { image(it) != image(a1) }
        val (b1, b2) = others.filter { image(it) == image(others[0]) }
        val c1 = others.first { image(it) != image(b1) }

        // Tapping the one face-up card flips it back.
        a1.performClick()
        idle(1000)
        assertFalse(faceDown(a1))
        a1.performClick()
        idle(1000)
        assertTrue(faceDown(a1))

        // A miss flips both back and costs 1, never below 0; a third card is ignored meanwhile.
        a1.performClick()
        b1.performClick()
        c1.performClick()
        // No animation on c1 shows the third tap was ignored while two cards were up.
        assertNull(c1.animation)
        // 2000 ms lets the unmatched pair turn back.
        idle(2000)
        assertTrue(faceDown(a1) && faceDown(b1))
        // The score is read after a tick, when the label is expected to show it.
        waitForTick()
        assertEquals("Score: 0", text(activity, R.id.score))

        // A match stays solved (+10); a later miss costs 1.
        a1.performClick()
        a2.performClick()
        idle(2000)
        assertTrue(a1.getTag(R.id.cardSolved) as Boolean && a2.getTag(R.id.cardSolved) as Boolean)
        b1.performClick()
        c1.performClick()
        idle(2000)
        waitForTick()
        // 0 + 10 for pair a, then 10 - 1 for the b1 and c1 miss, gives 9.
        assertEquals("Score: 9", text(activity, R.id.score))

        // A solved card is ignored, so the next two cards make the pair.
        a1.performClick()
        b1.performClick()
        b2.performClick()
        idle(2000)
        assertTrue(b1.getTag(R.id.cardSolved) as Boolean)
        waitForTick()
        // 9 + 10 for pair b = 19; the tap on solved a1 neither flipped a card nor cost a point.
        assertEquals("Score: 19", text(activity, R.id.score))
    }

    @Test
    fun runningOutOfTimeShowsLostPopupWhoseAnswerFinishes() {
        // Only 2 s on the clock, so the lost popup comes within waitForPopup's wait.
        val activity = startBoard(3, 2, 2, score = 4).get()
        val popup = waitForPopup()
        assertTrue(popupText(popup).endsWith("Score: 4"))
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        // The positive button is the popup's back-to-levels answer, which is expected to finish
        // the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clockCountsWhileResumedAndStopsWhilePaused() {
        val controller = startBoard(3, 2, 60)
        val activity = controller.get()
        val bar = activity.findViewById<View>(R.id.progress_bar_background)
        // Full width is read before any tick has shortened the time bar.
        val fullWidth = bar.width
        waitForTick()
        assertTrue(text(activity, R.id.timeCunter).toInt() < 60)
        assertTrue(bar.layoutParams.width < fullWidth)

        controller.pause()
        // Idling after pause runs any tick already posted, so timeLeft is the final value.
        looper.idle()
        val timeLeft = text(activity, R.id.timeCunter)
        waitForTick()
        assertEquals(timeLeft, text(activity, R.id.timeCunter))
    }

    @Test
    fun winningTurnsTimeIntoBonusAndStartsNextSubLevel() {
        // Shown but never resumed, the clock has not started: all 120 s turn into bonus.
        val activity = board(3, 2, 120, score = 5).create().start().visible().get()
        val cards = cards(activity)
        // groupBy gives the three pairs; each is tapped and allowed 2000 ms to settle.
        cards.groupBy { image(it) }.values.forEach { pair ->
            pair.forEach { it.performClick() }
            idle(2000)
        }
        val popup = waitForPopup()
        // 5 + 3 pairs × 10 = 35, plus 120 s of unused time at one point each gives 155.
        assertTrue(popupText(popup).endsWith("Score: 155"))
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()

        assertTrue(activity.isFinishing)
        val extras = shadowOf(activity).nextStartedActivity.extras!!
        // Same board size and time, level 0 kept, sub-level 1 raised to 2, and 155 carried as
        // STARTING_SCORE.
        assertEquals(listOf(3, 2, 120, 0, 2, 155), listOf(MainActivity.BOARD_ROWS, MainActivity.BOARD_COLUMNS, MainActivity.MAX_TIME,
                MainActivity.LEVEL_NUMBER, MainActivity.SUB_LEVEL_NUMBER, MainActivity.STARTING_SCORE).map { extras.getInt(it) })
    }
}
