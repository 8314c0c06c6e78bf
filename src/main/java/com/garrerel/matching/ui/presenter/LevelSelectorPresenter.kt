/*
 * Runs the level-selection screen by reacting to events posted by its view. A start-level event
 * becomes a board size and time limit, which are passed as extras to a new MainActivity. A rate
 * event opens the store page, and a menu event opens a settings popup whose answer is saved as the
 * sound preference. On creation it sets the game title and clears the model's accent flag for the
 * more button.
 */
package com.garrerel.matching.ui.presenter

import android.content.Intent

import com.garrerel.matching.extensions.openGooglePlayApplication
import com.garrerel.matching.managers.SoundsManager
import com.garrerel.matching.ui.activities.MainActivity
import com.garrerel.matching.ui.dialog.PopupSettings
import com.garrerel.matching.ui.model.LevelSelectorModel
import com.garrerel.matching.ui.view.LevelSelectorView
import com.nerdscorner.mvplib.events.presenter.BaseActivityPresenter

import org.greenrobot.eventbus.Subscribe

class LevelSelectorPresenter(view: LevelSelectorView, model: LevelSelectorModel) : BaseActivityPresenter<LevelSelectorView, LevelSelectorModel>(view, model) {

    /**
     * Holds the most recently opened settings popup; each menu event replaces it with a new
     * instance.
     */
    private var settingsPopup: PopupSettings? = null

    init {
        // If the model reports the accent flag as set, it is switched off as soon as this
        // presenter is built.
        view.activity?.let {
            if (model.shouldShowAccentOnMoreButton(it)) {
                model.setShouldShowAccentOnMoreButton(it, false)
            }
        }

        view.setGameTitle(model.gameTitle)
    }

    @Subscribe
    fun onStartLevel(event: LevelSelectorView.StartLevelEvent) {
        view.activity?.let {
            // Nothing is launched while the activity is finishing.
            if (!it.isFinishing) {
                val levelNumber = event.levelNumber
                // Board size and time limit for each level
                val rows: Int
                val columns: Int
                val maxTime: Int
                // Each level from 0 to 3 adds one row, one column and 20 seconds. The boards hold
                // 6, 12, 20 and 30 cards, so each count is even. For example, level 2 gives a 5×4
                // board with 160 seconds. Any other number returns without starting anything.
                if (levelNumber == 0) {
                    rows = 3
                    columns = 2
                    maxTime = 120
                } else if (levelNumber == 1) {
                    rows = 4
                    columns = 3
                    maxTime = 140
                } else if (levelNumber == 2) {
                    rows = 5
                    columns = 4
                    maxTime = 160
                } else if (levelNumber == 3) {
                    rows = 6
                    columns = 5
                    maxTime = 180
                } else {
                    return
                }

                // A level always starts at sub-level 1 with score 0.
                it.startActivity(Intent(it, MainActivity::class.java)
                        .putExtra(MainActivity.BOARD_ROWS, rows)
                        .putExtra(MainActivity.BOARD_COLUMNS, columns)
                        .putExtra(MainActivity.LEVEL_NUMBER, levelNumber)
                        .putExtra(MainActivity.SUB_LEVEL_NUMBER, 1)
                        .putExtra(MainActivity.STARTING_SCORE, 0)
                        .putExtra(MainActivity.MAX_TIME, maxTime))
            }
        }
    }

    @Subscribe
    fun onRateApp(event: LevelSelectorView.RateAppEvent) {
        view.activity.openGooglePlayApplication()
    }

    @Subscribe
    fun onOpenMenu(event: LevelSelectorView.OpenMenuEvent) {
        view.activity?.let {
            if (!it.isFinishing) {
                settingsPopup = PopupSettings(it, object : PopupSettings.ICallback {
                    override fun onResponse(soundsOn: Boolean) {
                        // The activity is looked up again when the user answers, not taken from
                        // the outer lambda.
                        view.activity?.let {
                            SoundsManager.setSoundOn(it, soundsOn)
                        }
                    }
                })
                settingsPopup?.show()
            }
        }
    }
}
