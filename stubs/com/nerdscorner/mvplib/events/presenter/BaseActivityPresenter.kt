// Replacement for the mvplib library's BaseActivityPresenter (no registry serves that library),
// written from this project's callers: subscribes to its view's bus from creation until the
// activity is destroyed.
package com.nerdscorner.mvplib.events.presenter

import com.nerdscorner.mvplib.events.view.BaseActivityView

abstract class BaseActivityPresenter<V : BaseActivityView<*>, M : Any>(val view: V, val model: M) {

    init {
        view.bus.register(this)
    }

    open fun onResume() {}

    open fun onPause() {}

    fun onDestroy() {
        view.bus.unregister(this)
    }
}
