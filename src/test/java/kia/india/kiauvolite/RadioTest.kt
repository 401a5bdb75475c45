/*
 * Robolectric tests for the radio screen, which openRadio opens from the home tile after
 * connectedPhone. Each test taps, drags or feeds unit frames built with frame and text, then
 * checks texts, tabs, enabled state and the bytes of the frames written. radio builds a 0x03 frame
 * in this order: the frequency high byte first, one services byte, a 128-byte station name and the
 * signal and scan byte. The name comes back with trailing NULs, which station trims.
 */
package kia.india.kiauvolite

import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import com.google.android.material.tabs.TabLayout
import headunit.HeadUnit.Companion.frame
import headunit.HeadUnit.Companion.text
import kia.india.kiauvolite.ReceivedData.AudioMode
import kia.india.kiauvolite.ReceivedData.AudioSource
import kia.india.kiauvolite.activities.RadioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

/** The radio screen and the common controls on it. */
@RunWith(RobolectricTestRunner::class)
class RadioTest {
    /**
     * Fails if the tap on the radio tile leaves another activity on top.
     */
    private fun Phone.openRadio() {
        tap(find("radio_home")!!)
        check(top is RadioActivity)
    }

    /** A radio frame: frequency, DRM services (total << 4 | number), station name, signal | scan << 2. */
    private fun radio(frequency: Int, services: Int, name: String, signalScan: Int) =
        frame(0x03, frequency shr 8, frequency and 0xFF, services, *text(name, 128), signalScan)

    /**
     * The band tabs, their labels in order, and the station line without its NUL padding.
     */
    private val Phone.tabs get() = find("radio_tabLayout") as TabLayout
    private val Phone.tabTexts get() = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    private val Phone.station get() = textOf("radio_station_name").trimEnd('\u0000')

    @Test
    fun radioButtonsWriteTheirCommandsAndAreDimmedInMediaMode() {
        val phone = connectedPhone()
        phone.openRadio()
        // Each button writes a single command, compared with the one-element list that tapSends
        // returns.
        for ((button, code) in listOf(
            "radio_prev_imbt" to 3, "radio_next_imbt" to 2, "radio_scan_button" to 9,
            "powerButton" to 13, "muteButton" to 7, "volumeUp" to 21, "volumeDown" to 19
        )) assertEquals(button, listOf(code), phone.tapSends(button))

        // Source 3 puts the unit in media mode: prev and next become disabled at image alpha 125,
        // and scan and the tuning bar become disabled at alpha 0.5.
        phone.receive(frame(0x06, 3)) { mediaorradio == AudioMode.MEDIA_MODE }
        for (b in listOf("radio_prev_imbt", "radio_next_imbt")) {
            assertEquals(b, listOf(false, 125), (phone.find(b) as ImageButton).let { listOf(it.isEnabled, it.imageAlpha) })
        }
        for (v in listOf("radio_scan_button", "seekBarRadio")) {
            assertEquals(v, listOf(false, 0.5f), phone.find(v)!!.let { listOf(it.isEnabled, it.alpha) })
        }
        assertEquals(phone.app.getString(R.string.radio_alert), phone.textOf("radio_station_name"))
        // Disabled, these three buttons write nothing when tapped.
        for (b in listOf("radio_prev_imbt", "radio_next_imbt", "radio_scan_button")) {
            assertEquals(b, emptyList<Int>(), phone.tapSends(b))
        }
    }

    @Test
    fun bandTabsFollowTheFlagsAndSendTheBand() {
        val phone = connectedPhone()
        phone.openRadio()
        // With all four band flags set, the tabs read FM1, FM2, AM and DRM, and FM1 starts
        // selected.
        assertEquals(listOf("FM1", "FM2", "AM", "DRM"), phone.tabTexts)
        assertEquals(0, phone.tabs.selectedTabPosition)
        assertEquals(listOf("93.5", "Demo FM"), listOf(phone.textOf("radio_channel_value"), phone.station))
        for ((band, code) in listOf("AM" to 8, "FM2" to 11, "DRM" to 9, "FM1" to 10)) {
            val f = phone.writes { tap(find(band)!!) }.single()
            // Bytes 5 and 6 of the single frame written are 5 and the band code; bytes 7 and 8
            // read -1 because Kotlin bytes are signed, so 0xFF shows as -1.
            assertEquals(band, listOf(5, code, -1, -1), listOf(f[5].toInt(), f[6].toInt(), f[7].toInt(), f[8].toInt()))
        }
        // The unit's band change selects its tab without sending it back.
        assertEquals(emptyList<ByteArray>(), phone.writes { receive(frame(0x06, 7)) { currentPlayMode == AudioSource.AM } })
        // Source 7, AM, selects the third tab.
        assertEquals(2, phone.tabs.selectedTabPosition)
    }

    @Test
    fun withoutFm2TheFirstTabIsFmAndUnflaggedBandsHaveNoTab() {
        val phone = connectedPhone()
        // A 0x01 system frame with platform 0x02 and band byte 0x01: only the lowest band flag,
        // FM1, is set, so FM2, AM and DRM get no tab and the single tab reads FM.
        phone.receive(frame(0x01, 0x02, 0x04, 0x1F, 0x01, *text("Demo car", 31), *text("194", 3))) { systemReceivedAMStatus == 0 }
        phone.openRadio()
        assertEquals(listOf("FM"), phone.tabTexts)
    }

    @Test
    fun tuningBarFollowsTheFrequencyAndSendsTheOneChosen() {
        val phone = connectedPhone()
        phone.openRadio()
        phone.receive(radio(10000, 0, "Radio 100", 1)) { radioReceivedFrequencyValue == 10000 }
        val bar = phone.find("seekBarRadio") as SeekBar
        // 10000 lies (10000 - 8750) / 10 = 125 steps up the bar, and 10800 gives the maximum of
        // 205.
        assertEquals(listOf(205, 125), listOf(bar.max, bar.progress)) // 87.5 to 108.0 by 0.1
        assertEquals(listOf("100.0", "Radio 100"), listOf(phone.textOf("radio_channel_value"), phone.station))

        val f = phone.writes { drag(bar, -bar.width / 4f, 0f) }.single()
        assertNotEquals(125, bar.progress)
        // Bytes 7 and 8 hold the frequency high byte first; masking each with 0xFF undoes the sign
        // of the byte before they are joined.
        val sent = (f[7].toInt() and 0xFF shl 8) or (f[8].toInt() and 0xFF)
        assertEquals(listOf(0, 8, 8750 + bar.progress * 10), listOf(f[5].toInt(), f[6].toInt(), sent))
        // For example, progress 75 gives 8750 + 750 = 9500, and 9500 / 100f prints as 95.0, the
        // text the screen must show.
        assertEquals((sent / 100f).toString(), phone.textOf("radio_channel_value"))
    }

    @Test
    fun scanButtonReadsStopScanWhileTheUnitScans() {
        val phone = connectedPhone()
        phone.openRadio()
        // Signal 1 with scan bit 2 set makes 5: the button offers Stop scan and the frequency line
        // reads Scanning until a frame with scan 0 restores Scan and 93.5.
        phone.receive(radio(9350, 0, "Demo FM", 1 or (1 shl 2))) { radioReceivedScanPlayStatus == 1 }
        assertEquals(listOf("Stop scan", "Scanning"), listOf(phone.textOf("radio_scan_button"), phone.textOf("radio_channel_value")))
        phone.receive(radio(9350, 0, "Demo FM", 1)) { radioReceivedScanPlayStatus == 0 }
        assertEquals(listOf("Scan", "93.5"), listOf(phone.textOf("radio_scan_button"), phone.textOf("radio_channel_value")))
    }

    @Test
    fun drmShowsItsServiceButtonAndFractionAndStepsThroughServices() {
        val phone = connectedPhone()
        phone.openRadio()
        // Source 10 is DRM; services byte 0x32 holds total 3 in the high nibble and service 2 in
        // the low one, which gives Service 2/3, and DRM shows the frequency 1593 as a plain
        // number.
        phone.receive(frame(0x06, 10), radio(1593, 0x32, "DRM One", 1)) { radioReceivedDRMTotalServices == 3 }
        assertEquals(3, phone.tabs.selectedTabPosition)
        assertEquals(View.GONE, phone.find("radio_scan_button")!!.visibility)
        for (v in listOf("radio_drm_scan_button", "radio_drm_service_button", "drm_service_fraction")) {
            assertEquals(v, View.VISIBLE, phone.find(v)!!.visibility)
        }
        assertEquals(listOf("Service 2/3", "1593", "DRM One"), listOf(phone.textOf("drm_service_fraction"), phone.textOf("radio_channel_value"), phone.station))
        val next = phone.writes { tap(find("radio_drm_service_button")!!) }.single()
        // The service button asks for the next service, so byte 7 is 3 while service 2 is current.
        assertEquals(listOf(0, 10, 3), listOf(next[5].toInt(), next[6].toInt(), next[7].toInt()))
        assertEquals(listOf(9), phone.tapSends("radio_drm_scan_button"))

        // 0x33 makes service 3 of 3 current, and signal 2 turns the station line into the
        // no-signal text.
        phone.receive(radio(1593, 0x33, "DRM One", 2)) { radioReceivedDRMServiceNumber == 3 }
        assertEquals(phone.app.getString(R.string.radio_no_signal), phone.station)
        assertEquals(listOf(1), phone.writes { tap(find("radio_drm_service_button")!!) }.map { it[7].toInt() }) // wraps
        // With total 1 and signal 0 the station line reads Searching..., the service button is
        // disabled and DRM scan stays enabled.
        phone.receive(radio(1593, 0x11, "DRM One", 0)) { radioReceivedDRMTotalServices == 1 }
        assertEquals("Searching...", phone.station)
        assertFalse(phone.find("radio_drm_service_button")!!.isEnabled)
        assertTrue(phone.find("radio_drm_scan_button")!!.isEnabled)
    }
}
