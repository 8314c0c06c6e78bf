/*
 * Runs one sub-level of the matching game from the view's card events. A one-second Timer runs
 * only between onResume and onPause and counts up to maxTime; if time runs out, the lost popup
 * appears. A win stops that timer, and a 25 ms countdown turns the remaining seconds into bonus
 * score before the completed popup relaunches MainActivity for the next sub-level. Both timers
 * change score and timeElapsed on background threads and push UI work through runOnUiThread.
 * model.gameFinished stops a later resume from restarting the clock.
 */
package com.garrerel.matching.ui.presenter

import android.content.Intent
import android.os.Handler

import com.google.android.gms.ads.AdListener
import com.garrerel.matching.R
import com.garrerel.matching.managers.SoundsManager
import com.garrerel.matching.ui.activities.MainActivity
import com.garrerel.matching.ui.dialog.PopupLevelCompleted
import com.garrerel.matching.ui.dialog.PopupLevelLost
import com.garrerel.matching.ui.model.MainModel
import com.garrerel.matching.ui.view.MainView
import com.garrerel.matching.utils.AdManager
import com.nerdscorner.mvplib.events.presenter.BaseActivityPresenter

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe

/**
 * score is carried from sub-level to sub-level through the STARTING_SCORE extra.
 */
class MainPresenter(view: MainView, model: MainModel, rows: Int, columns: Int, private val maxTime: Int, private val subLevelNumber: Int, private var score: Int) : BaseActivityPresenter<MainView, MainModel>(view, model) {

    /**
     * Replaced by a new Timer on each resume and cancelled on each pause.
     */
    private var gameTimer: Timer? = null
    /**
     * Seconds used so far. Pausing does not reset it, so a resumed game continues from the same
     * value.
     */
    private var timeElapsed = 0

    /**
     * Count of face-up cards as reported by the view through SetFlippedCountEvent.
     */
    private var flippedCount = 0

    init {
        view.setStartingScore(score)
        view.setDimensions(rows, columns)
        view.setTimeRemaining(maxTime)
        view.setSubLevelNumber(subLevelNumber)
        // Shows the opening interstitial, then preloads the LEVEL_COMPLETED one that both
        // end-of-level popups show.
        AdManager.showInterstitialAd(AdManager.AdType.OPEN_LEVEL)
        view.loadBannerAd()

        view.activity?.let {
            AdManager.loadInterstitialAd(it, model.adUnit, AdManager.AdType.LEVEL_COMPLETED)
        }
    }

    private fun startGameTimer() {
        // After a win or loss, resuming must not start the clock again.
        if (model.gameFinished) {
            return
        }

        gameTimer = Timer()
        // The first tick runs at once and later ones every 1000 ms. With maxTime 140, the 140th
        // tick brings timeElapsed to 140, and the next tick cancels the timer and shows the lost
        // popup.
        gameTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (timeElapsed < maxTime) {
                    timeElapsed++
                    publishProgress()
                } else {
                    gameTimer?.cancel()
                    showLevelLostPopup()
                    // Marks the game over so that onResume will not reschedule the timer.
                    model.gameFinished = true
                }
            }
        }, 0, 1000)
    }

    private fun showLevelLostPopup() {
        view.activity?.let {
            if (!it.isFinishing) {
                it.runOnUiThread {
                    SoundsManager.playSound(it, R.raw.game_lose, 0.2f)
                    PopupLevelLost(it, score, object : PopupLevelLost.ICallback {
                        override fun onResponse(accept: Boolean) {
                            // The presenter returns to the level selector only after the
                            // interstitial is closed.
                            AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
                                override fun onAdClosed() {
                                    goToLevelSelector()
                                }
                            })
                        }
                    }).show()
                }
            }
        }
    }

    private fun stopGameTimer() {
        try {
            if (gameTimer != null) {
                gameTimer?.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe
    fun onCardClick(event: MainView.CardClickEvent) {
        view.activity?.let {
            if (!it.isFinishing) {
                // While two cards are face up, clicks are ignored until the view reports a new
                // count.
                if (flippedCount == 2) {
                    return
                }

                // The flip sound plays only when the view reports that the click flipped a card.
                if (view.onCardClick(event.root, event.front, event.rear, flippedCount)) {
                    SoundsManager.playSound(it, R.raw.flip, 0.2f)
                }
            }
        }
    }

    @Subscribe
    fun onCardMatch(event: MainView.CardsMatchEvent) {
        score += 10
        view.activity?.let {
            if (!it.isFinishing) {
                SoundsManager.playSound(it, R.raw.correct, 0.2f)
            }
        }
    }

    @Subscribe
    fun onCardNotMatch(event: MainView.CardsNotMatchEvent) {
        // A miss costs 1 point, but the score never drops below 0.
        score = Math.max(0, score - 1)
        view.activity?.let {
            SoundsManager.playSound(it, R.raw.incorrect, 0.2f)
        }
    }

    @Subscribe
    fun onSetFlippedCount(event: MainView.SetFlippedCountEvent) {
        flippedCount = event.value
    }

    @Subscribe
    fun onGameWon(event: MainView.GameWonEvent) {
        // The normal timer is stopped first so it does not advance timeElapsed alongside the
        // countdown.
        stopGameTimer()

        model.gameFinished = true
        fastCountDown()

        // The win sound is delayed by 500 ms.
        Handler().postDelayed({
            view.activity?.let {
                if (!it.isFinishing) {
                    SoundsManager.playSound(it, R.raw.game_win, 0.2f)
                }
            }
        }, 500)

    }

    // Quickly runs out the remaining time, turning it into bonus score
    private fun fastCountDown() {
        // Each 25 ms tick adds 2 to both score and timeElapsed. With 30 of 120 seconds used, 45
        // ticks (about 1.1 s) add 90 points. When the seconds left are odd, timeElapsed ends one
        // past maxTime.
        val countDownTimer = Timer()
        countDownTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (timeElapsed < maxTime) {
                    score += 2
                    timeElapsed += 2
                    publishProgress()
                } else {
                    countDownTimer.cancel()
                    showLevelCompletedPopup()
                }
            }
        }, 0, 25)
    }

    private fun showLevelCompletedPopup() {
        view.activity?.let {
            if (!it.isFinishing) {
                it.runOnUiThread {
                    PopupLevelCompleted(it, score, object : PopupLevelCompleted.ICallback {
                        override fun onResponse(accept: Boolean) {
                            AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
                                override fun onAdClosed() {
                                    goToNextLevel()
                                }
                            })
                        }
                    }).show()
                }
            }
        }
    }

    private fun publishProgress() {
        view.activity?.let {
            if (!it.isFinishing) {
                // This runs on the UI thread and reads timeElapsed and score when it executes.
                it.runOnUiThread { view.updateScore(timeElapsed, maxTime, score) }
            }
        }
    }

    fun goToNextLevel() {
        view.activity?.let {
            if (!it.isFinishing) {
                val intent = Intent(it, MainActivity::class.java)
                // Reusing the launching intent's extras keeps rows, columns, level number and max
                // time. Only the sub-level number and starting score change. If there are no
                // extras, nothing happens.
                val extras = it.intent.extras
                if (extras != null) {
                    extras.putInt(MainActivity.SUB_LEVEL_NUMBER, subLevelNumber + 1)
                    extras.putInt(MainActivity.STARTING_SCORE, score)
                    intent.putExtras(extras)
                    it.startActivity(intent)
                    // Finishing this activity keeps the completed sub-level off the back stack.
                    it.finish()
                }
            }
        }
    }

    fun goToLevelSelector() {
        view.activity?.let {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }

    override fun onResume() {
        startGameTimer()
    }

    override fun onPause() {
        stopGameTimer()
    }
}
