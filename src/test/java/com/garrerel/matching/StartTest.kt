/*
 * Starts the app under Robolectric the way the launcher would and checks what comes up. It asserts
 * the application object is a MemoryApplication and that FontsManager's light typeface is already
 * set. It finds the launcher activity through the package manager's launch intent rather than by
 * name, runs it through setup and checks its title. It then prints the screen's class, its title
 * and the text of every Button that shares the title's parent layout.
 */
package com.garrerel.matching

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garrerel.matching.managers.FontsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 1: Android creates MemoryApplication, then the manifest's launcher screen. Prints what that
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsApplicationAndLauncherScreen() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(application is MemoryApplication)
        // It is set before any screen exists, so application startup must have loaded it.
        assertNotNull(FontsManager.lightTypeface)

        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launchIntent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcherClass, launchIntent).setup().get()

        val title = activity.findViewById<TextView>(R.id.game_title).text.toString()
        assertEquals(application.getString(R.string.main_title), title)
        println("Screen: ${launcherClass.simpleName}")
        println("Title: $title")
        val root = activity.findViewById<TextView>(R.id.game_title).parent as LinearLayout
        for (index in 0 until root.childCount) {
            (root.getChildAt(index) as? Button)?.let { println("Button: ${it.text}") }
        }
    }
}
