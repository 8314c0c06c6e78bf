/*
 * Hosts the level selector screen. It inflates the layout, takes the title from the launching
 * intent and wires the view and model into a presenter.
 */
package com.garrerel.matching.ui.activities

import android.os.Bundle
import com.garrerel.matching.R
import com.garrerel.matching.ui.model.LevelSelectorModel
import com.garrerel.matching.ui.presenter.LevelSelectorPresenter
import com.garrerel.matching.ui.view.LevelSelectorView
import com.nerdscorner.mvplib.events.activity.BaseActivity

class LevelSelectorActivity : BaseActivity<LevelSelectorPresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_selector)
        val extras = intent.extras
        // Falls back to the main_title string when the intent has no extras or no title.
        val title = extras?.getString(GAME_TITLE) ?: getString(R.string.main_title)

        setPresenter(LevelSelectorPresenter(LevelSelectorView(this), LevelSelectorModel(title)))
    }

    companion object {
        /**
         * This is the intent extra key callers use to pass the title.
         */
        const val GAME_TITLE = "game_title"
    }
}
