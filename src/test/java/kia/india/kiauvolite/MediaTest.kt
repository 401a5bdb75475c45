/*
 * Checks the media screen against the state the fake unit reports: which source buttons exist and
 * which one is current, the commands each button writes, and how the title, artist and the play,
 * shuffle and repeat icons follow incoming frames. Most tests take a connected phone and may
 * switch it to BT audio with frame 0x06 value 3, then open the screen from Home's media button.
 * Backgrounds, images and alphas are compared as resource ids and numbers, so changing a drawable
 * or an alpha changes these tests.
 */
package kia.india.kiauvolite

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import headunit.HeadUnit.Companion.frame
import headunit.HeadUnit.Companion.text
import kia.india.kiauvolite.ReceivedData.AudioMode
import kia.india.kiauvolite.ReceivedData.InfotainmentPlatform
import kia.india.kiauvolite.activities.MediaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

/** The media screen and the common controls on it. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * The four source buttons, all shown under the support flags reported at connection.
     */
    private val sources = listOf("btAudioButton", "btAudio2Button", "usbButton", "usbVideoButton")

    /**
     * check fails the test right here if the tap did not open the media screen.
     */
    private fun Phone.openMedia() {
        tap(find("media_home")!!)
        check(top is MediaActivity)
    }

    private fun Phone.inMediaMode() = receive(frame(0x06, 3)) { mediaorradio == AudioMode.MEDIA_MODE } // BT audio

    private fun Phone.image(name: String) = (find(name) as ImageView).drawable.resId

    @Test
    fun sourceButtonsAreHighlightedDimmedAndSwitchTheSource() {
        val phone = connectedPhone()
        phone.openMedia() // from radio mode: no media panel, no source current
        assertEquals(View.VISIBLE, phone.find("include_no_media")!!.visibility)
        assertEquals(View.GONE, phone.find("include_media")!!.visibility)
        assertEquals("Bluetooth\nAudio 1", phone.textOf("btAudioText")) // a second BT audio is supported
        for (s in sources) {
            assertEquals(s, View.VISIBLE, phone.find(s)!!.visibility)
            // In radio mode no source is current, so every button has the plain red background.
            assertEquals(s, R.drawable.shape_rect_red, phone.find(s)!!.background.resId)
        }

        phone.inMediaMode()
        assertEquals(View.VISIBLE, phone.find("include_media")!!.visibility)
        // BT audio is now current and gets the outlined background; tapping it writes nothing.
        assertEquals(R.drawable.shape_rect_red_stroke, phone.find("btAudioButton")!!.background.resId)
        assertEquals(R.drawable.shape_rect_red, phone.find("usbButton")!!.background.resId)
        assertEquals(emptyList<ByteArray>(), phone.writes { tap(find("btAudioButton")!!) }) // the current one
        for ((s, code) in listOf("usbButton" to 2, "btAudio2Button" to 5, "usbVideoButton" to 6)) {
            val f = phone.writes { tap(find(s)!!) }.single()
            // Each write carries 5 at byte 5 and the source's code at byte 6: USB 2, second BT
            // audio 5, USB video 6.
            assertEquals(s, listOf(1, 5, code), listOf(f[4].toInt(), f[5].toInt(), f[6].toInt())) // byte 4: BT audio
        }

        // USB now plays; BT audio 2 went away
        phone.receive(frame(0x06, 0), frame(0x07, 0x91, 0x4A)) { mediaAvailabilityReceivedBTAudio2Status == 0 }
        assertEquals(R.drawable.shape_rect_red_stroke, phone.find("usbButton")!!.background.resId)
        assertEquals(R.drawable.shape_rect_red, phone.find("btAudioButton")!!.background.resId)
        // BT audio is no longer current, so its tap now writes its code 1.
        assertEquals(listOf(5, 1), phone.writes { tap(find("btAudioButton")!!) }.map { it[5].toInt() to it[6].toInt() }.single().toList())
        // The second BT audio, now unavailable, is dimmed: icon alpha 125 of 255, text alpha 0.5,
        // and tapping it writes nothing.
        assertEquals(listOf(125, 255), listOf("btAudio2Icon", "btAudioIcon").map { (phone.find(it) as ImageView).imageAlpha })
        assertEquals(listOf(0.5f, 1f), listOf("btAudio2Text", "btAudioText").map { phone.find(it)!!.alpha })
        assertEquals(emptyList<ByteArray>(), phone.writes { tap(find("btAudio2Button")!!) })
    }

    @Test
    fun sourceButtonsFollowTheSupportFlagsAndPlatform() {
        val phone = connectedPhone()
        // GEN platform; BT audio supported, no second BT audio, USB not supported
        phone.receive(
            frame(0x01, 0x01, 0x04, 0x1F, 0x0F, *text("Demo car", 31), *text("194", 3)),
            frame(0x07, 0x81, 0x42)
        ) { audioPlatform == InfotainmentPlatform.GEN && mediaSupportReceivedUSBStatus == 0 }
        // This platform frame has 0x01 as its second byte, where the VALUE test has 0x03.
        phone.openMedia()
        assertEquals(View.VISIBLE, phone.find("btAudioButton")!!.visibility)
        // Without a second BT audio the label drops the number, and the other three buttons are
        // gone.
        assertEquals("Bluetooth\nAudio", phone.textOf("btAudioText"))
        for (s in listOf("btAudio2Button", "usbButton", "usbVideoButton")) assertEquals(s, View.GONE, phone.find(s)!!.visibility)
    }

    @Test
    fun mediaButtonsWriteTheirCommands() {
        val phone = connectedPhone()
        phone.inMediaMode()
        phone.openMedia()
        for ((button, code) in listOf(
            "media_playpause_imbt" to 4, "media_prev_imbt" to 3, "media_next_imbt" to 2, "shuffleButton" to 6,
            "repeatButton" to 5, "powerButton" to 13, "muteButton" to 7, "volumeUp" to 21, "volumeDown" to 19
        )) assertEquals(button, listOf(code), phone.tapSends(button))
        // A long press on power writes 1 here too, as on Home.
        assertEquals(listOf(1), phone.writes { long(find("powerButton")!!) }.map { it[6].toInt() })
    }

    @Test
    fun titleArtistAndPlayShuffleRepeatFollowTheUnit() {
        val phone = connectedPhone()
        phone.inMediaMode()
        phone.openMedia()
        // Song and artist come from the status frames the fake unit sends on connection.
        assertEquals(listOf("Demo song", "Demo artist"), listOf(phone.textOf("media_song_name_text"), phone.textOf("media_artist_name_text")))
        assertEquals(R.mipmap.ic_play, phone.image("media_playpause_imbt"))
        assertEquals(R.mipmap.shuffle_all, phone.image("shuffleButton"))
        assertEquals(R.mipmap.repeat_all, phone.image("repeatButton"))

        // play status 2, shuffle 1 (category), repeat 3 (one)
        phone.receive(frame(0x04, 0x66, 0x05, *text("Next song", 128), *text("Next artist", 128))) {
            mediaReceivedStatusTitleMessage == "Next song"
        }
        // Both texts follow the new frame, and the play icon switches to pause.
        assertEquals(listOf("Next song", "Next artist"), listOf(phone.textOf("media_song_name_text"), phone.textOf("media_artist_name_text")))
        assertEquals(R.mipmap.ic_pause, phone.image("media_playpause_imbt"))
        val shuffle = phone.find("shuffleButton") as ImageButton
        val repeat = phone.find("repeatButton") as ImageButton
        // Shuffle and repeat in these modes are drawn at alpha 125, and repeat is also disabled.
        assertEquals(listOf(R.mipmap.shuffle_category, 125), listOf(shuffle.drawable.resId, shuffle.imageAlpha))
        assertEquals(listOf(R.mipmap.repeat_one, 125), listOf(repeat.drawable.resId, repeat.imageAlpha))
        assertFalse(repeat.isEnabled)
    }
}
