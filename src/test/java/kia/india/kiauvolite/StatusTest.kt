/*
 * Sends frames from the HeadUnit and checks what Home makes of them. The read handler must cut
 * several frames out of one read, and it must drop a frame whose length byte or last byte does not
 * close it. Decoded status drives the title, source line, tiles, play icon, volume bar and alerts,
 * in a fixed rank. Frames are handled on the app's Bluetooth threads, so each check waits through
 * idleUntil.
 */
package kia.india.kiauvolite

import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import headunit.HeadUnit.Companion.frame
import headunit.HeadUnit.Companion.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

/** Frames from the unit are cut, decoded and shown on Home. */
@RunWith(RobolectricTestRunner::class)
class StatusTest {
    private fun Phone.sub() = textOf("song_label_sub_text")
    private fun Phone.icon() = shadowOf((find("play_pause_imbt") as ImageButton).drawable).createdFromResId
    /**
     * Waits up to five seconds for the label to read the text and returns false rather than
     * failing.
     */
    private fun Phone.shows(name: String, text: String) = idleUntil { textOf(name) == text }
    private fun Phone.string(id: Int) = app.getString(id)

    @Test
    fun aFrameFromTheUnitIsDecodedAndHomeRefreshes() {
        val phone = connectedPhone()
        assertEquals("FM", phone.sub())
        phone.unit.send(frame(0x06, 0)) // source: USB
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.media_usbMusic)))
        assertEquals("Demo song", phone.textOf("song_label_main_text"))
    }

    @Test
    fun handlerCutsTwoFramesInOneReadAndDropsFramesItsLengthOrTerminatorDoesNotClose() {
        val phone = connectedPhone()
        val media = frame(0x04, 0x01, 0x05, *text("Second song", 128), *text("Artist", 128))
        // Both frames arrive in one read, so the title and the Bluetooth audio line appear only if
        // the handler cuts at the first frame's end.
        phone.unit.send(frame(0x06, 3) + media) // one write, one read: BT audio, then its title
        assertTrue(phone.shows("song_label_main_text", "Second song"))
        assertEquals(phone.string(R.string.media_bluetoothAudio1), phone.sub())

        val longer = frame(0x0B, 1).also { it[3] = (it[3] + 1).toByte() } // says 4 bytes, carries 3
        phone.unit.send(longer)
        // The opcode changing to 0x0B shows the handler reached this frame, and the lock status
        // below stays 0, so it was not applied.
        assertTrue(phone.idleUntil { KiaApplicationClass.opcode == 0x0B })
        val unterminated = frame(0x08, 0x00).also { it[it.size - 1] = 0 } // ACC off, 0 for 124
        phone.unit.send(unterminated)
        // Same for the frame missing its closing byte: its opcode is seen, but ACC stays 1 and the
        // source line is unchanged.
        assertTrue(phone.idleUntil { KiaApplicationClass.opcode == 0x08 })
        assertEquals(0, Constants.receivedData!!.remoteControlLockReceivedStatus)
        assertEquals(1, Constants.receivedData!!.priorityReceivedACCStatus)
        assertEquals(phone.string(R.string.media_bluetoothAudio1), phone.sub())

        phone.unit.send(frame(0x0B, 1)) // the same lock frame, closed: applied
        // The lock alert replaces the source line, which proves the closed frame took effect.
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_lock)))
    }

    @Test
    fun homeShowsTitleOrFrequencySourceTilesByFlagsPlayOrScanIconAndVolume() {
        val phone = connectedPhone()
        assertEquals("93.5", phone.textOf("song_label_main_text"))
        assertEquals(View.VISIBLE, phone.find("home_controls")!!.visibility)
        assertEquals(View.VISIBLE, phone.find("mood_home")!!.visibility)
        assertEquals(View.VISIBLE, phone.find("purifier_home")!!.visibility)
        assertEquals(R.mipmap.ic_scan, phone.icon())

        // A last radio byte of 0x05 swaps the title for the scanning string and changes the icon.
        phone.unit.send(frame(0x03, 0x24, 0x86, 0x00, *text("Demo FM", 128), 0x05)) // scanning
        assertTrue(phone.shows("song_label_main_text", phone.string(R.string.radio_scanning)))
        assertEquals(R.mipmap.ic_scanning, phone.icon())

        phone.unit.send(frame(0x06, 0) + frame(0x04, 0x02, 0x05, *text("Paused song", 128), *text("A", 128)))
        assertTrue(phone.shows("song_label_main_text", "Paused song"))
        // A play state of 0x02 shows ic_pause, and 0x01 shows ic_play.
        assertEquals(R.mipmap.ic_pause, phone.icon())
        phone.unit.send(frame(0x04, 0x01, 0x05, *text("Playing song", 128), *text("A", 128)))
        assertTrue(phone.shows("song_label_main_text", "Playing song"))
        assertEquals(R.mipmap.ic_play, phone.icon())

        phone.unit.send(frame(0x01, 0x02, 0x04, 0x04, 0x0F)) // mood lamp only
        // Each flags frame hides the tile whose feature it lacks, and the wait is on the tile that
        // should go.
        assertTrue(phone.idleUntil { phone.find("purifier_home")!!.visibility == View.GONE })
        assertEquals(View.VISIBLE, phone.find("mood_home")!!.visibility)
        phone.unit.send(frame(0x01, 0x02, 0x04, 0x08, 0x0F)) // purifier only
        assertTrue(phone.idleUntil { phone.find("mood_home")!!.visibility == View.GONE })
        assertEquals(View.VISIBLE, phone.find("purifier_home")!!.visibility)

        phone.unit.send(frame(0x02, 0x00, 30, 40)) // volume 30 of 40
        val bar = phone.find("VolumeSeekBar") as SeekBar
        assertTrue(phone.idleUntil { bar.progress == 30 })
        assertEquals("30", phone.textOf("volumeLevel"))
        assertEquals(40, bar.max)
    }

    @Test
    fun homeAlertReplacesTitleAndSourceInOrderConnectionAccLockPower() {
        val phone = connectedPhone()
        // All three alerts are set at once and ACC shows first. Each later frame clears one, so
        // the next in rank appears.
        phone.unit.send(frame(0x08, 0x00) + frame(0x0B, 1) + frame(0x05, 0x04)) // ACC off, locked, power off
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_acc)))
        // While an alert shows, the title is a single space and the controls are invisible, not
        // gone.
        assertEquals(" ", phone.textOf("song_label_main_text"))
        assertEquals(View.INVISIBLE, phone.find("home_controls")!!.visibility)
        phone.unit.send(frame(0x08, 0x08))
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_lock)))
        phone.unit.send(frame(0x0B, 0))
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_power)))
        assertEquals(" ", phone.textOf("song_label_main_text"))
        phone.unit.send(frame(0x05, 0x07))
        assertTrue(phone.shows("song_label_sub_text", "FM"))
        assertEquals("93.5", phone.textOf("song_label_main_text"))
        assertEquals(View.VISIBLE, phone.find("home_controls")!!.visibility)

        phone.unit.send(frame(0x08, 0x00))
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_acc)))
        // Losing the link outranks ACC off, so the connection alert replaces it.
        phone.unit.off()
        assertTrue(phone.shows("song_label_sub_text", phone.string(R.string.alert_connection)))
        assertEquals(" ", phone.textOf("song_label_main_text"))
    }
}
