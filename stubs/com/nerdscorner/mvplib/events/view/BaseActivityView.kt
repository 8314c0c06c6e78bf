// Replacement for the mvplib library's BaseActivityView (no registry serves that library), written
// from this project's callers: holds the screen's activity and the bus its events are posted on.
package com.nerdscorner.mvplib.events.view

import android.app.Activity
import org.greenrobot.eventbus.EventBus

abstract class BaseActivityView<A : Activity>(activity: A) {

    val activity: A? = activity

    // One bus a screen, so a screen's events reach only its own presenter.
    val bus = EventBus()
}
