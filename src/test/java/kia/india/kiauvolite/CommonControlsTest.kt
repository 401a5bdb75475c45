/*
 * Checks the frames written by the controls on Home and the toasts that block them. tapSends and
 * writes capture what the app writes to the fake unit. receive sends frames and waits until the
 * shared received state meets its condition, so each assertion sees the unit's newest state.
 * Command codes are read at byte 6 of a written frame; volume frames carry 1 at byte 5 and the
 * level at byte 6.
 */
package kia.india.kiauvolite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.SeekBar
import headunit.HeadUnit.Companion.frame
import headunit.HeadUnit.Companion.text
import kia.india.kiauvolite.ReceivedData.AudioMode
import kia.india.kiauvolite.ReceivedData.InfotainmentPlatform
import kia.india.kiauvolite.customUI.CustomSeekBar
import kia.india.kiauvolite.customUI.VerticalSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Power, mute, volume and the play controls on Home, and the checks before power and mute. */
@RunWith(RobolectricTestRunner::class)
class CommonControlsTest {
    @Test
    fun homeButtonsWriteTheirCommands() {
        val phone = connectedPhone()
        // single() also asserts that one tap writes exactly one frame.
        val power = phone.writes { tap(find("powerButton")!!) }.single()
        // 7E 00 00 05, the current source (FM/FM1 = 10), 0, the command ... 7C
        assertEquals(listOf(0x7E, 0, 0, 5, 10, 0, 13), power.take(7).map { it.toInt() and 0xFF })
        assertEquals(0x7C, power[9].toInt())
        // A long press writes command 1 in place of 13.
        assertEquals(listOf(1), phone.writes { long(find("powerButton")!!) }.map { it[6].toInt() })
        assertEquals(listOf(7), phone.tapSends("muteButton"))
        assertEquals(listOf(9), phone.tapSends("play_pause_imbt")) // radio mode: scan
        assertEquals(listOf(3), phone.tapSends("previous_thumb"))
        assertEquals(listOf(2), phone.tapSends("next_thumb"))
        val up = phone.writes { tap(find("volumeUp")!!) }.single()
        // The level is not echoed back by the unit, so down also starts from 20 and writes 19.
        assertEquals(listOf(1, 21), listOf(up[5].toInt(), up[6].toInt())) // level 20 + 1
        val down = phone.writes { tap(find("volumeDown")!!) }.single()
        assertEquals(listOf(1, 19), listOf(down[5].toInt(), down[6].toInt()))

        phone.receive(frame(0x06, 3)) { mediaorradio == AudioMode.MEDIA_MODE }
        // In media mode the same button writes 4 in place of the radio scan code 9.
        assertEquals(listOf(4), phone.tapSends("play_pause_imbt"))
    }

    @Test
    fun seekBarsMadeInCodeDraw() {
        val canvas = Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888))
        // Only checks that bars built in code, without layout attributes, draw without throwing.
        CustomSeekBar(RuntimeEnvironment.getApplication()).draw(canvas)
        VerticalSeekBar(RuntimeEnvironment.getApplication(), null, 0).draw(canvas)
    }

    @Test
    fun powerWritesOneOnTheValuePlatformAndVolumeStopsAtItsEnds() {
        val phone = connectedPhone()
        phone.receive(frame(0x01, 0x03, 0x04, 0x1F, 0x0F, *text("Demo car", 31), *text("194", 3))) {
            audioPlatform == InfotainmentPlatform.VALUE
        }
        // On the VALUE platform a short power tap writes 1, the code a long press writes in the
        // other tests.
        assertEquals(listOf(1), phone.tapSends("powerButton"))

        // The level travels shifted left by one bit: 45 is sent as 90.
        phone.receive(frame(0x02, 45 shl 1)) { volumeReceivedLevelStatus == 45 } // the maximum
        // At level 45 up writes nothing, and at level 0 down writes nothing.
        assertEquals(emptyList<Int>(), phone.tapSends("volumeUp"))
        phone.receive(frame(0x02, 0)) { volumeReceivedLevelStatus == 0 }
        assertEquals(emptyList<Int>(), phone.tapSends("volumeDown"))
    }

    @Test
    fun volumeBarReleaseWritesItsLevel() {
        val phone = connectedPhone()
        val bar = phone.find("VolumeSeekBar") as SeekBar
        val before = bar.progress
        val f = phone.writes { drag(bar, bar.width / 4f, 0f) }.single()
        assertTrue(bar.progress > before)
        assertEquals(listOf(1, bar.progress), listOf(f[5].toInt(), f[6].toInt()))
        assertEquals(bar.progress.toString(), phone.textOf("volumeLevel"))
    }

    @Test
    fun powerAndMuteToastTheConnectionFirstOnceTheLinkIsGone() {
        val phone = connectedPhone()
        phone.receive(frame(0x08, 0)) { priorityReceivedACCStatus == 0 } // ACC off as well
        phone.unit.off()
        // Up to 10 seconds of idle time for the app to notice that the link is gone.
        assertTrue(phone.idleUntil(10_000) { !KiaApplicationClass.connectCommunicateObject.isConnectionEstablished })
        for (button in listOf("powerButton", "muteButton")) {
            // The reset makes each button's toast count on its own, not the one left from the
            // previous button.
            ShadowToast.reset()
            phone.tap(phone.find(button)!!)
            assertEquals(button, phone.app.getString(R.string.alert_connection), latestToastText())
        }
    }

    @Test
    fun checksGoConnectionAccLockPowerAndPowerOffSparesThePowerButton() {
        val phone = connectedPhone()
        fun toastOf(button: String): String? {
            ShadowToast.reset()
            assertEquals(emptyList<Int>(), phone.tapSends(button))
            return latestToastText()
        }
        // ACC off, locked and switched off at once: ACC is told
        phone.receive(frame(0x08, 0), frame(0x0B, 1), frame(0x05, 0x04)) {
            priorityReceivedACCStatus == 0 && remoteControlLockReceivedStatus == 1 && powerReceivedStatus == 0
        }
        // Mute is refused with the ACC toast while ACC is off, even though the lock and power are
        // also at fault.
        assertEquals(phone.app.getString(R.string.alert_acc), toastOf("muteButton"))
        phone.receive(frame(0x08, 0x08)) { priorityReceivedACCStatus == 1 }
        assertEquals(phone.app.getString(R.string.alert_lock), toastOf("muteButton"))
        // The lock blocks power as well, unlike power-off, which power is exempt from.
        assertEquals(phone.app.getString(R.string.alert_lock), toastOf("powerButton"))
        phone.receive(frame(0x0B, 0)) { remoteControlLockReceivedStatus == 0 }
        assertEquals(phone.app.getString(R.string.alert_power), toastOf("muteButton"))
        // With only power-off left, mute is still refused but power writes 13.
        assertEquals(listOf(13), phone.tapSends("powerButton"))
    }
}
