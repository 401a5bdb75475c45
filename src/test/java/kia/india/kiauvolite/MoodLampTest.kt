/*
 * Robolectric tests for the mood lamp screen, each starting from moodScreen, which opens it from
 * home on a connected phone. The tests tap or drag controls and compare the frames written, as hex
 * strings, with the expected ones. They then pass 0x0E frames through unitSends, together with a
 * condition on the screen, and check that the switch, the marked theme and the brightness follow
 * the unit. In the written frames the byte after 07 is 00 from a tap on the checked lamp switch
 * and 01 otherwise, the next byte is 00 for colour and 01 for glow, and the last byte before 7C
 * carries a theme, brightness or music plus code.
 */
package kia.india.kiauvolite

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import phone.Phone

/** The mood lamp screen, its colour theme and glow pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MoodLampTest {
    /**
     * Taps the mood tile of a freshly connected phone and fails at once, with a message, if
     * another screen ends up on top.
     */
    private fun moodScreen(): Phone = connectedPhone().apply {
        tap(shown("mood_home"))
        check(top?.localClassName == "activities.SoundMoodActivity") { "Mood lamp did not open" }
    }

    /**
     * Keeps the buttons whose background is the red stroke shape; the marked theme shows as the
     * single button with it.
     */
    private fun Phone.marked(buttons: List<String>) =
        buttons.filter { shown(it).background.resId == R.drawable.shape_rect_red_stroke }

    @Test
    fun lampSwitchSendsAndLampOffShowsDisabledPanel() {
        val phone = moodScreen()
        val lamp = phone.shown("moodSwitch") as SwitchCompat
        // Before any 0x0E frame the lamp is already on with its pages shown; these values come
        // from the connected state.
        assertEquals(true, lamp.isChecked)
        assertEquals(View.VISIBLE, phone.shown("view_pager").visibility)
        assertEquals(listOf("7E 00 00 05 00 07 00 00 00 7C"), phone.framesWrittenBy { phone.tap(lamp) })

        // The unit reports the lamp off: the panel replaces the pages, and the switch follows without sending.
        val echoed = phone.framesWrittenBy { phone.unitSends(0x0E, 0x00, 3, 0x10, 4, 0x10) { phone.shown("sound_mood_disable").visibility == View.VISIBLE } }
        assertEquals(emptyList<String>(), echoed)
        assertEquals(View.GONE, phone.shown("view_pager").visibility)
        assertFalse(lamp.isChecked)
        // With the switch now unchecked, a tap writes 01 after 07 instead of 00.
        assertEquals(listOf("7E 00 00 05 00 07 01 00 00 7C"), phone.framesWrittenBy { phone.tap(lamp) })
    }

    @Test
    fun colourThemesBrightnessAndMusicPlusSendAndFollowUnit() {
        val phone = moodScreen()
        val themes = listOf("party", "hey", "travel", "romance", "midnight", "cafe")
        // Romance is marked and colour brightness reads 4 before the unit sends any mood state.
        assertEquals(listOf("romance"), phone.marked(themes))
        assertEquals("4", phone.textOf("colorBrightness"))
        themes.forEachIndexed { i, t ->
            assertEquals(t, listOf("7E 00 00 05 00 07 01 00 0$i 7C"), phone.framesWrittenBy { phone.tap(phone.shown(t)) })
        }
        val bar = phone.shown("seekBarColor")
        // Dragging the full width of the bar to the right reaches brightness 7, which is sent as
        // 0x19, that is 0x12 plus the level; the glow test sends 0x13 for level 1.
        assertEquals(listOf("7E 00 00 05 00 07 01 00 19 7C"), phone.framesWrittenBy { phone.drag(bar, bar.width.toFloat(), 0f) })
        assertEquals("7", phone.textOf("colorBrightness"))
        // Music plus writes 0x11 to turn on and 0x10 to turn off, chosen from the switch's current
        // state.
        assertEquals(listOf("7E 00 00 05 00 07 01 00 11 7C"), phone.framesWrittenBy { phone.tap(phone.shown("switchMusicColor")) })

        // The unit's state: cafe, music plus off, brightness 2.
        phone.unitSends(0x0E, 0x02, 5, 0x08, 4, 0x10) { phone.marked(themes) == listOf("cafe") }
        assertEquals("2", phone.textOf("colorBrightness"))
        assertFalse((phone.shown("switchMusicColor") as SwitchCompat).isChecked)
        // After the unit turns music plus off, the first tap asks for on and the second for off.
        assertEquals(listOf("7E 00 00 05 00 07 01 00 11 7C"), phone.framesWrittenBy { phone.tap(phone.shown("switchMusicColor")) })
        assertEquals(listOf("7E 00 00 05 00 07 01 00 10 7C"), phone.framesWrittenBy { phone.tap(phone.shown("switchMusicColor")) })
    }

    @Test
    fun glowThemesBrightnessAndMusicPlusSendAndFollowUnit() {
        val phone = moodScreen()
        // The glow themes are reached through the Glow only control.
        phone.tap(phone.shown("Glow only"))
        val glows = listOf("blueFlight", "peaceful", "dreamy", "aurora", "orange", "golden", "refreshing", "superRed")
        // Orange, index 4, starts marked.
        assertEquals(listOf("orange"), phone.marked(glows))
        glows.forEachIndexed { i, g ->
            assertEquals(g, listOf("7E 00 00 05 00 07 01 01 0$i 7C"), phone.framesWrittenBy { phone.tap(phone.shown(g)) })
        }
        val bar = phone.shown("seekBarGlow")
        // Dragging the full width to the left reaches brightness 1, which is sent as 0x13.
        assertEquals(listOf("7E 00 00 05 00 07 01 01 13 7C"), phone.framesWrittenBy { phone.drag(bar, -bar.width.toFloat(), 0f) })
        assertEquals("1", phone.textOf("glowBrightness"))
        assertEquals(listOf("7E 00 00 05 00 07 01 01 11 7C"), phone.framesWrittenBy { phone.tap(phone.shown("switchMusicGlow")) })

        // The unit's state: super red, music plus on, brightness 6.
        phone.unitSends(0x0E, 0x02, 3, 0x10, 7, 0x1A) { phone.marked(glows) == listOf("superRed") }
        assertEquals("6", phone.textOf("glowBrightness"))
        // With music plus on from the unit, a tap writes 0x10 to turn it off.
        assertEquals(listOf("7E 00 00 05 00 07 01 01 10 7C"), phone.framesWrittenBy { phone.tap(phone.shown("switchMusicGlow")) })
    }
}
