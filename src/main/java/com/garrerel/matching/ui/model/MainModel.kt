package com.garrerel.matching.ui.model

/**
 * adUnit is the level-completed interstitial's unit id.
 */
class MainModel(val adUnit: String) {
    var gameFinished = false
}
