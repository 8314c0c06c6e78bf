/*
 * Plays one-off sound resources when a sound-on flag allows it. The flag is saved in shared
 * preferences and kept in memory after the first read or write.
 */
package com.garrerel.matching.managers

import android.content.Context
import android.media.MediaPlayer
import com.garrerel.matching.utils.SharedPreferencesUtils

object SoundsManager {

    /**
     * A null value means preferences have not been read yet.
     */
    private var soundOn: Boolean? = null

    fun playSound(context: Context, soundId: Int, volume: Float) {
        // The flag is read from preferences lazily, on the first play after the process starts.
        if (soundOn == null) {
            soundOn = SharedPreferencesUtils.getPreferenceBoolean(context, "SOUND_ON")
        }
        if (soundOn == false) return
        val mp = MediaPlayer.create(context, soundId)
        mp.setVolume(volume, volume)
        // Each play uses its own player, which frees itself when it finishes.
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    fun setSoundOn(context: Context, soundOn: Boolean) {
        this.soundOn = soundOn
        SharedPreferencesUtils.storePreferenceBoolean(context, "SOUND_ON", soundOn)
    }

    fun getSoundOn(): Boolean {
        // Reports true until the flag has been loaded or set.
        return soundOn ?: true
    }
}
