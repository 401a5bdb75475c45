/*
 * Robolectric tests for the home tiles. Each test taps a tile found by name, then checks the
 * activity stack through screens, the frames written and, when a tile refuses to open, the toast.
 * Frames passed to receive move the decoded data between radio and media mode, set the remote
 * control lock and report power and ignition. Each receive names the decoded field it expects, so
 * the taps that follow see the new state, and the order of the steps matters.
 */
package kia.india.kiauvolite

import android.app.Activity
import android.app.Application
import android.os.Bundle
import headunit.HeadUnit.Companion.frame
import kia.india.kiauvolite.ReceivedData.AudioMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import phone.Phone

/** Home's tiles (on a screen tall enough to show them all without scrolling). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class NavigationTest {
    /**
     * Short class names of the stacked activities, oldest first as the asserts read, so
     * [HomeActivity, MediaActivity] means media opened over home.
     */
    private val Phone.screens get() = stack.map { it.get().localClassName.removePrefix("activities.") }

    @Test
    fun radioAndMediaTilesSwitchTheSourceOnlyFromTheOtherMode() {
        val phone = connectedPhone() // FM: radio mode
        // From radio mode the media tile writes a single frame whose bytes 5 and 6 are 0 and 0x0C,
        // then opens the media screen over home.
        val toMedia = phone.writes { tap(find("media_home")!!) }.single()
        assertEquals(listOf(0, 0x0C), listOf(toMedia[5].toInt(), toMedia[6].toInt()))
        assertEquals(listOf("HomeActivity", "MediaActivity"), phone.screens)
        phone.back()
        // A tile for the mode already playing opens its screen but writes nothing.
        assertEquals(emptyList<ByteArray>(), phone.writes { tap(find("radio_home")!!) })
        assertEquals(listOf("HomeActivity", "RadioActivity"), phone.screens)
        phone.back()

        // Source 3 from the unit puts the data in media mode; after that the radio tile writes 0
        // and 0x0B and the media tile writes nothing.
        phone.receive(frame(0x06, 3)) { mediaorradio == AudioMode.MEDIA_MODE }
        val toRadio = phone.writes { tap(find("radio_home")!!) }.single()
        assertEquals(listOf(0, 0x0B), listOf(toRadio[5].toInt(), toRadio[6].toInt()))
        assertEquals(listOf("HomeActivity", "RadioActivity"), phone.screens)
        phone.back()
        assertEquals(emptyList<ByteArray>(), phone.writes { tap(find("media_home")!!) })
        assertEquals(listOf("HomeActivity", "MediaActivity"), phone.screens)
    }

    @Test
    fun upArrowReturnsHome() {
        val phone = connectedPhone()
        phone.tap(phone.find("sound_home")!!)
        phone.tap(phone.find("Navigate up")!!)
        assertEquals(listOf("HomeActivity"), phone.screens)
    }

    @Test
    fun modeTileOpensTheScreenOfTheModeAndNothingWhenLockedOrOff() {
        val phone = connectedPhone()
        // The tile's title line (its middle holds the play controls).
        fun tapTile() = phone.tap(phone.find("song_label_main_text")!!)
        tapTile()
        assertEquals(listOf("HomeActivity", "RadioActivity"), phone.screens)
        phone.back()
        phone.receive(frame(0x06, 3)) { mediaorradio == AudioMode.MEDIA_MODE }
        tapTile()
        assertEquals(listOf("HomeActivity", "MediaActivity"), phone.screens)
        phone.back()

        // With the remote control lock set, tapping the tile leaves only home on the stack.
        phone.receive(frame(0x0B, 1)) { remoteControlLockReceivedStatus == 1 }
        tapTile()
        assertEquals(listOf("HomeActivity"), phone.screens)
        // The lock is cleared, but the 0x05 frame with 0x04 reports power 0, so the tile still
        // opens nothing.
        phone.receive(frame(0x0B, 0), frame(0x05, 0x04)) { remoteControlLockReceivedStatus == 0 && powerReceivedStatus == 0 }
        tapTile()
        assertEquals(listOf("HomeActivity"), phone.screens)
    }

    @Test
    fun soundMoodAndPurifierTilesOpenTheirScreensAndThePurifierWantsIgnition() {
        val phone = connectedPhone()
        for ((tile, screen) in listOf(
            "sound_home" to "SoundActivity", "mood_home" to "SoundMoodActivity", "purifier_home" to "SmartPureAirActivity"
        )) {
            phone.tap(phone.find(tile)!!)
            assertEquals(listOf("HomeActivity", screen), phone.screens)
            phone.back()
        }
        phone.receive(frame(0x05, 0x03)) { systemReceivedIgnitionStatus == 0 } // on, ignition off
        val created = ArrayList<Activity>()
        // The callbacks are registered only after the loop above, so the list records just the
        // activities created by the purifier tap.
        phone.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { created += a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        phone.tap(phone.find("purifier_home")!!)
        assertEquals(emptyList<Activity>(), created) // not even opened to close itself
        assertEquals(phone.app.getString(R.string.ensure_vehicle_is_on), latestToastText())
    }
}
