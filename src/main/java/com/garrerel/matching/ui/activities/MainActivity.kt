/*
 * Hosts the game board screen, which is set up entirely from intent extras. It reads the board
 * size, level, sub-level, time limit and starting score, then passes them, with the view and
 * model, to the presenter.
 */
package com.garrerel.matching.ui.activities

import android.os.Bundle
import com.garrerel.matching.R
import com.garrerel.matching.ui.model.MainModel
import com.garrerel.matching.ui.presenter.MainPresenter
import com.garrerel.matching.ui.view.MainView
import com.nerdscorner.mvplib.events.activity.BaseActivity

class MainActivity : BaseActivity<MainPresenter>() {

    /**
     * The level number is kept here and also given to the view.
     */
    private var levelNumber = 0
    private var subLevelNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val extras = intent.extras
        // If the intent has no extras, no presenter is set up.
        if (extras != null) {
            // If a key is missing, getInt returns 0 for that value.
            val boardRows = extras.getInt(BOARD_ROWS)
            val boardColumns = extras.getInt(BOARD_COLUMNS)
            levelNumber = extras.getInt(LEVEL_NUMBER)
            subLevelNumber = extras.getInt(SUB_LEVEL_NUMBER)
            val maxTime = extras.getInt(MAX_TIME)
            val startingScore = extras.getInt(STARTING_SCORE)

            // The model gets the after_level_interstitial string, and the presenter gets the board
            // and scoring values.
            setPresenter(MainPresenter(MainView(this, levelNumber), MainModel(getString(R.string.after_level_interstitial)), boardRows, boardColumns, maxTime, subLevelNumber, startingScore))
        }
    }

    /**
     * These are the intent extra keys a caller must fill before it starts this activity.
     */
    companion object {
        const val BOARD_ROWS = "rows"
        const val BOARD_COLUMNS = "columns"
        const val LEVEL_NUMBER = "level_number"
        const val SUB_LEVEL_NUMBER = "sub_level_number"
        const val MAX_TIME = "max_time"
        const val STARTING_SCORE = "starting_score"
    }
}
