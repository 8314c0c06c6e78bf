// Replacement for the mvplib library's BaseActivity (no registry serves that library), written
// from this project's callers: an Activity that hands its presenter onResume, onPause and its
// destruction.
package com.nerdscorner.mvplib.events.activity

import android.app.Activity
import com.nerdscorner.mvplib.events.presenter.BaseActivityPresenter

abstract class BaseActivity<P : BaseActivityPresenter<*, *>> : Activity() {

    // Stays null when the activity sets none.
    private var presenter: P? = null

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }
}
