/*
 * Drives the Sound screen from both sides and checks each result. A touch must write exactly the
 * expected 10-byte frames. A status frame from the HeadUnit must change the tabs, lines, labels,
 * button states or markers. Most tests open the screen through soundScreen on a connected Phone.
 * framesWrittenBy clears the written queue first, so each list holds only what its action wrote.
 * unitSends blocks until its condition holds, and only then do the checks after it run.
 */
package kia.india.kiauvolite

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.tabs.TabLayout
import kia.india.kiauvolite.fragments.EqualiserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import phone.Phone

/** The Sound screen (tabs, quiet mode) and its Position, Equaliser, Arkamys and Optimisation pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SoundTest {
    /**
     * Fails with its message if the Home sound tile does not bring SoundActivity to the front, so
     * a wrong screen is reported as such rather than as a missing view.
     */
    private fun soundScreen(): Phone = connectedPhone().apply {
        tap(shown("sound_home"))
        check(top?.localClassName == "activities.SoundActivity") { "Sound did not open" }
    }

    /**
     * Reads every tab label in order. A page the flags leave out therefore shows as a shorter
     * list.
     */
    private fun Phone.tabs(): List<String> =
        (shown("sound_tabLayout") as TabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    @Test
    fun soundOpensWithTabsByFlagsAndQuietSwitchSendsAndFollowsUnit() {
        val phone = soundScreen()
        // With the flags the connected phone starts with, all four pages are offered.
        assertEquals(listOf("Position", "Equaliser", "Effects", "Optimisation"), phone.tabs())
        val quiet = phone.shown("quietSwitch") as SwitchCompat
        // Turning quiet mode on writes a single frame whose byte 6 is 01.
        assertEquals(listOf("7E 00 00 05 0A 09 01 00 00 7C"), phone.framesWrittenBy { phone.tap(quiet) })

        // The unit reports quiet mode on: Position shows its alert instead of the seat map.
        phone.unitSends(0x11, 1) { phone.shown("positionQuietAlert").visibility == View.VISIBLE }
        // The seat map is gone, not just covered, and a toast gives the reason.
        assertEquals(View.GONE, phone.shown("positionLayout").visibility)
        assertEquals(phone.app.getString(R.string.alert_quiet), latestToastText())

        // The unit turns it off: the switch follows without sending, and the seat map returns.
        val echoed = phone.framesWrittenBy { phone.unitSends(0x11, 0) { !quiet.isChecked } }
        // The empty list shows that the switch following the unit is not written back as a new
        // frame.
        assertEquals(emptyList<String>(), echoed)
        assertEquals(View.VISIBLE, phone.shown("positionLayout").visibility)
        // Taps after the echo still write: on gives 01, then off gives 00. The switch's own state
        // matches what the unit last sent.
        assertEquals(listOf("7E 00 00 05 0A 09 01 00 00 7C"), phone.framesWrittenBy { phone.tap(quiet) })
        assertEquals(listOf("7E 00 00 05 0A 09 00 00 00 7C"), phone.framesWrittenBy { phone.tap(quiet) })
    }

    @Test
    fun tabsAndOptimisationLabelsFollowFlagsAndPlatform() {
        // A bare connected phone is used here because the flags must change before the screen
        // opens.
        val phone = connectedPhone()
        // VALUE platform, no Arkamys, sound experience, no quiet mode: three tabs, the third is Experience.
        phone.unitSends(0x01, 0x03, 0x04, 0x0E, 0x0F) { Constants.receivedData!!.systemReceivedArkamysStatus == 0 }
        phone.tap(phone.shown("sound_home"))
        assertEquals(listOf("Position", "Equaliser", "Experience"), phone.tabs())
        // Quiet mode is missing from the flags, so its whole row is gone.
        assertEquals(View.GONE, phone.shown("quietLayout").visibility)
        phone.tap(phone.shown("Experience"))
        // On this platform the choices carry the long labels, while the Optimisation test expects
        // the short ones.
        assertEquals("Optimise for driver", phone.textOf("driver"))
        assertEquals("Optimise for all seats", phone.textOf("all"))
        // Back closes the screen, so the next tap builds it again under the new flags.
        phone.back()
        assertNull(EqualiserFragment.equaliserRefreshInterfaceImplementListener) // the closed screen's pages are let go

        // AV platform, Arkamys, no sound experience: three tabs, the third is the Arkamys page.
        phone.unitSends(0x01, 0x02, 0x04, 0x1D, 0x0F) { Constants.receivedData!!.systemReceivedSoundExperienceStatus == 0 }
        phone.tap(phone.shown("sound_home"))
        assertEquals(listOf("Position", "Equaliser", "Effects"), phone.tabs())
        phone.tap(phone.shown("Effects"))
        // The third page now holds the Arkamys presets and none of the optimisation views.
        assertNotNull(phone.find("arkamys_live_imbt"))
        assertNull(phone.find("allView"))
    }

    @Test
    fun seatMapSendsBalanceAndFaderAndLinesFollowUnit() {
        val phone = soundScreen()
        val seat = phone.shown("seatSelectionArea")
        // One step is a twentieth of the seat image's width, and the test uses it on both axes.
        val step = seat.width / 20f
        // Released a quarter left of the middle and 3 steps below it: balance 5, fader 13.
        val touched = phone.framesWrittenBy { phone.drag(seat, -5 * step, 3 * step) }
        // From the middle value 10, balance is 10 - 5 = 5 and fader is 10 + 3 = 13, sent as 05 and
        // 0D in bytes 6 and 7. The whole drag writes one frame.
        assertEquals(listOf("7E 00 00 05 00 02 05 0D FF 7C"), touched)
        // The centre button writes 10 and 10, the middle of both ranges.
        assertEquals(listOf("7E 00 00 05 00 02 0A 0A FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown("centre_position")) })

        // The fourth data value (4) places the horizontal line and the fifth (15) places the
        // vertical one. Each sits at the seat's origin plus value × step.
        phone.unitSends(0x09, 10, 10, 10, 4, 15, 1) { phone.shown("viewVertical").x == seat.x + 15 * step }
        assertEquals(seat.y + 4 * step, phone.shown("viewHorizontal").y)
        val dot = phone.shown("intersect_position")
        // The dot is centred on the crossing, offset by half its own size.
        assertEquals(seat.x + 15 * step - dot.width / 2, dot.x)
        assertEquals(seat.y + 4 * step - dot.height / 2, dot.y)
    }

    @Test
    fun twoSeatUnitHidesFaderLineAndMarker() {
        val phone = connectedPhone()
        // A speakers status of 0 marks a two-seat unit, and the wait makes sure the screen opens
        // with it.
        phone.unitSends(0x01, 0x02, 0x00, 0x1F, 0x0F) { Constants.receivedData!!.systemReceivedSpeakersStatus == 0 }
        phone.tap(phone.shown("sound_home"))
        // With no fader, the horizontal line and the dot go, while the balance line and the
        // two-seat picture remain.
        assertEquals(View.GONE, phone.shown("viewHorizontal").visibility)
        assertEquals(View.GONE, phone.shown("intersect_position").visibility)
        assertEquals(View.VISIBLE, phone.shown("viewVertical").visibility)
        assertEquals(R.mipmap.seat2, (phone.shown("seatSelectionArea") as ImageView).drawable.resId)
    }

    @Test
    fun equaliserButtonsBarsAndCentreSendTones() {
        val phone = soundScreen()
        phone.tap(phone.shown("Equaliser"))
        // Insertion order fixes the order of taps. Bands are coded 01, 02 and 03; plus expects 0B
        // and minus expects 09, one each side of 10.
        val steps = linkedMapOf(
            "bass_plus" to "01 0B", "bass_minus" to "01 09", "middle_plus" to "02 0B",
            "middle_minus" to "02 09", "treble_plus" to "03 0B", "treble_minus" to "03 09"
        )
        for ((button, tone) in steps)
            // Each button must write exactly one frame, and the button name serves as the
            // assertion message.
            assertEquals(button, listOf("7E 00 00 05 00 03 $tone FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown(button)) })
        // The centre control writes 00 where a band code would be.
        assertEquals(listOf("7E 00 00 05 00 03 00 FF FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown("center_for_all_seekbars")) })

        // A drag up a quarter of the bar raises the band by 5 of 20 and sends it when released.
        for ((band, code) in listOf("bass" to "01", "middle" to "02", "treble" to "03")) {
            val bar = phone.shown("${band}_seekbar")
            // Expects 0F = 10 + 5. Dragging by the bar's own height keeps the value independent of
            // screen size.
            assertEquals(band, listOf("7E 00 00 05 00 03 $code 0F FF 7C"), phone.framesWrittenBy { phone.drag(bar, 0f, -bar.height / 4f) })
        }
        // Labels show the value less 10, so 15 reads as 5.
        assertEquals("5", phone.textOf("bass_progress_textview"))
        assertEquals("5", phone.textOf("middle_progess_textview"))
        assertEquals("5", phone.textOf("treble_progress_textview"))
    }

    @Test
    fun equaliserFollowsUnitAndDisablesButtonsAtEndsOfRange() {
        val phone = soundScreen()
        phone.tap(phone.shown("Equaliser"))
        // Bass, middle and treble arrive as 0, 0x14 (20) and 7, and the labels show -10, 10 and
        // -3.
        phone.unitSends(0x09, 0, 0x14, 7, 10, 10, 1) { phone.textOf("bass_progress_textview") == "-10" }
        assertEquals("10", phone.textOf("middle_progess_textview"))
        assertEquals("-3", phone.textOf("treble_progress_textview"))
        // Pairs each button's enabled state with its image alpha so both ends can be checked
        // together.
        val enabled = listOf("bass_minus", "bass_plus", "middle_minus", "middle_plus", "treble_minus", "treble_plus")
            .associateWith { (phone.shown(it) as ImageButton).let { b -> b.isEnabled to b.imageAlpha } }
        // The button pointing past an end is disabled and dimmed to alpha 0x7D, while every other
        // button keeps 0xFF.
        assertEquals(false to 0x7D, enabled["bass_minus"])
        assertEquals(false to 0x7D, enabled["middle_plus"])
        for (b in listOf("bass_plus", "middle_minus", "treble_minus", "treble_plus")) assertEquals(b, true to 0xFF, enabled[b])
        // Disabled buttons write nothing.
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("bass_minus")) })
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("middle_plus")) })

        // The other ends: treble at 0x14 and 0; bass and middle back inside the range.
        phone.unitSends(0x09, 1, 0x13, 0x14, 10, 10, 1) { !phone.shown("treble_plus").isEnabled }
        // Bass at 1 and middle at 0x13 are just inside the range, so their buttons return. Treble
        // at 0x14 disables only its plus.
        assertTrue(phone.shown("bass_minus").isEnabled && phone.shown("middle_plus").isEnabled && phone.shown("treble_minus").isEnabled)
        // Bass at 0x14 and middle at 0 reverse the first case, and treble at 0 disables its minus.
        phone.unitSends(0x09, 0x14, 0, 0, 10, 10, 1) { !phone.shown("treble_minus").isEnabled }
        assertFalse(phone.shown("bass_plus").isEnabled || phone.shown("middle_minus").isEnabled)
        assertTrue(phone.shown("treble_plus").isEnabled && phone.shown("bass_minus").isEnabled && phone.shown("middle_plus").isEnabled)
    }

    @Test
    fun arkamysPresetsSendAndToastWhenOff() {
        val phone = soundScreen()
        phone.tap(phone.shown("Effects"))
        val presets = listOf("natural", "live", "club", "lounge")
        // The unit's preset 1 is marked.
        assertEquals(listOf(R.drawable.shape_circle, 0, 0, 0), presets.map { phone.shown("arkamys_${it}_imbt").background.resId })
        // The preset at index i writes i + 1 in byte 6: natural 01, live 02, club 03, lounge 04.
        presets.forEachIndexed { i, p ->
            assertEquals(p, listOf("7E 00 00 05 00 04 0${i + 1} FF FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown("arkamys_${p}_imbt")) })
        }
        // The preset tapped last is marked alone.
        assertEquals(listOf(0, 0, 0, R.drawable.shape_circle), presets.map { phone.shown("arkamys_${it}_imbt").background.resId })
        // The unit's echo marks its preset alone.
        phone.unitSends(0x09, 10, 10, 10, 10, 10, 3) { phone.shown("arkamys_club_imbt").background.resId == R.drawable.shape_circle }
        // A value of 3 marks club, the third preset, and clears the mark the last tap set.
        assertEquals(listOf(0, 0, R.drawable.shape_circle, 0), presets.map { phone.shown("arkamys_${it}_imbt").background.resId })

        // Arkamys off for this source: dimmed, and a tap only toasts.
        phone.unitSends(0x09, 10, 10, 10, 10, 10, 0) { (phone.shown("arkamys_live_imbt") as ImageButton).imageAlpha == 100 }
        // The empty list shows that the tap is kept from the unit, not just from the marker.
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("arkamys_live_imbt")) })
        assertEquals(phone.app.getString(R.string.toast_arkamys), latestToastText())
    }

    @Test
    fun optimisationSendsDriverOrAllSeatsAndMarksUnitChoice() {
        val phone = soundScreen()
        phone.tap(phone.shown("Optimisation"))
        // The same choices carry the short labels here, unlike the long ones in the tabs test.
        assertEquals("Driver", phone.textOf("driver"))
        assertEquals("All seats", phone.textOf("all"))
        // All seats writes 01 and driver writes 00, with byte 5 set to 06.
        assertEquals(listOf("7E 00 00 05 00 06 01 FF FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown("allView")) })
        assertEquals(listOf("7E 00 00 05 00 06 00 FF FF 7C"), phone.framesWrittenBy { phone.tap(phone.shown("driverView")) })
        // A last value of 0x0B gives all seats the bg_optimise background and 0x0A gives it to
        // driver. A resId of 0 means no background.
        phone.unitSends(0x09, 10, 10, 10, 10, 10, 0x0B) { phone.shown("allView").background.resId == R.mipmap.bg_optimise }
        assertEquals(0, phone.shown("driverView").background.resId)
        phone.unitSends(0x09, 10, 10, 10, 10, 10, 0x0A) { phone.shown("driverView").background.resId == R.mipmap.bg_optimise }
        assertEquals(0, phone.shown("allView").background.resId)
    }
}
