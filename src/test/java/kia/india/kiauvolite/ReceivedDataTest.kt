/*
 * Robolectric tests that feed hand-built packets straight into ReceivedData.updateData and read
 * the decoded fields, with no screen involved, one test per opcode group. Each packet starts with
 * its opcode, and several opcodes are sent in both a long and a short form. Multi-bit fields are
 * tested with byte values whose expected results can be traced bit by bit. Where the decoder
 * should show a toast, the test goes through toasted, which counts the toasts Robolectric has
 * recorded.
 */
package kia.india.kiauvolite

import headunit.HeadUnit.Companion.text
import kia.india.kiauvolite.ReceivedData.AudioMode.MEDIA_MODE
import kia.india.kiauvolite.ReceivedData.AudioMode.RADIO_MODE
import kia.india.kiauvolite.ReceivedData.AudioSource
import kia.india.kiauvolite.ReceivedData.InfotainmentPlatform
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The rules of ReceivedData.updateData, opcode by opcode, for the fields no screen shows plainly. */
@RunWith(RobolectricTestRunner::class)
class ReceivedDataTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts from a fresh
     * ReceivedData, while state set earlier in the same test, such as the platform or the source,
     * carries on.
     */
    private val data = ReceivedData()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun foreground() {
        KiaApplicationClass.isAppForeground = true // the decoder's toasts show only then
    }

    /**
     * Ints above 127 become negative bytes through toByte, so values such as 0xF6 reach the
     * decoder as they would off the wire.
     */
    private fun update(vararg b: Int) = data.updateData(ByteArray(b.size) { b[it].toByte() })
    private fun bits(vararg f: Int) = f.toList()
    /**
     * Passes only if send raises exactly one toast and the newest toast has the text of the given
     * string id.
     */
    private fun toasted(id: Int, send: () -> Unit) {
        val before = ShadowToast.shownToastCount()
        send()
        assertEquals(before + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(id), latestToastText())
    }

    @Test
    fun system0x01FlagBitsAndPlatformFromLongOrShortPackets() {
        // Byte 1 picks the platform: 0x80, like code 6 in the loop below, gives RESERVED, and the
        // speakers come out as 5 here and as 2 in the long packet.
        update(0x01, 0x80, 0x15, 0x15, 0x0A) // short: no model name or version
        assertEquals(InfotainmentPlatform.RESERVED, data.audioPlatform)
        assertEquals(5, data.systemReceivedSpeakersStatus)
        with(data) {
            // The alternating values read the same from either end of the byte, so they show that
            // neighbouring flags differ, not which bit each flag takes.
            assertEquals(bits(1, 0, 1, 0, 1), bits(systemReceivedArkamysStatus, systemReceivedSoundExperienceStatus,
                systemReceivedSoundMoodStatus, systemReceivedSmartPureAirStatus, systemReceivedQuietStatus))
            // The expected band flags match 0x0A read low bit first, and the long packet's 0x05
            // reverses them.
            assertEquals(bits(0, 1, 0, 1), bits(systemReceivedFM1FMStatus, systemReceivedFM2Status, systemReceivedAMStatus, systemReceivedDRMStatus))
        }
        // The long form adds a 31-byte name and a 3-byte version before 0x7C; the fields before
        // them decode as in the short form.
        update(0x01, 0x00, 0x02, 0x2A, 0x05, *text("Car", 31), *text("194", 3), 0x7C) // long
        assertEquals(InfotainmentPlatform.ECO, data.audioPlatform)
        assertEquals(2, data.systemReceivedSpeakersStatus)
        with(data) {
            assertEquals(bits(0, 1, 0, 1, 0), bits(systemReceivedArkamysStatus, systemReceivedSoundExperienceStatus,
                systemReceivedSoundMoodStatus, systemReceivedSmartPureAirStatus, systemReceivedQuietStatus))
            assertEquals(bits(1, 0, 1, 0), bits(systemReceivedFM1FMStatus, systemReceivedFM2Status, systemReceivedAMStatus, systemReceivedDRMStatus))
        }
        for ((code, platform) in listOf(1 to InfotainmentPlatform.GEN, 2 to InfotainmentPlatform.AV, 3 to InfotainmentPlatform.VALUE,
                4 to InfotainmentPlatform.DISPLAY, 5 to InfotainmentPlatform.OEM, 6 to InfotainmentPlatform.RESERVED)) {
            update(0x01, code, 0, 0, 0)
            assertEquals(platform, data.audioPlatform)
        }
    }

    @Test
    fun volume0x02LongPacketCarriesLevelAndMaximumShortOneBitsAndMaximum45ErrorBitToasts() {
        // In the long form mute, level and maximum come as separate bytes, so 0x00, 30, 50 read as
        // unmuted, level 30, maximum 50.
        update(0x02, 0x00, 30, 50, 0x7C)
        assertEquals(bits(0, 30, 50), bits(data.volumeReceivedMuteStatus, data.volumeReceivedLevelStatus, data.volumeReceivedMaxStatus))
        update(0x02, 0x15, 0x7C) // mute bit 0, level bits 1-6: 10
        // With no maximum byte, the short form sets the maximum to 45.
        assertEquals(bits(1, 10, 45), bits(data.volumeReceivedMuteStatus, data.volumeReceivedLevelStatus, data.volumeReceivedMaxStatus))
        // 0x80 or (12 shl 1) is 0x98: bit 7 raises the control alert toast while bits 1 to 6 still
        // set the level to 12.
        toasted(R.string.alert_control) { update(0x02, 0x80 or (12 shl 1), 0x7C) }
        assertEquals(12, data.volumeReceivedLevelStatus)
    }

    @Test
    fun radio0x03UnsignedFrequencyServiceNibblesSignalScanAndDisplayBySource() {
        // A long 0x03 packet: frequency high byte then low byte, the services byte, a 128-byte
        // station name, then the signal and scan byte.
        fun radio(hi: Int, lo: Int, services: Int, scan: Int) = update(0x03, hi, lo, services, *text("Station", 128), scan, 0x7C)
        update(0x06, 8) // FM
        // 0x27 0x10 is 10000; 0x35 splits into 3 total services in the high nibble and service 5
        // in the low one; with the FM source the display is 10000 / 100, printed as 100.0.
        radio(0x27, 0x10, 0x35, 0x00)
        assertEquals(bits(10000, 3, 5, 0, 0), with(data) { bits(radioReceivedFrequencyValue, radioReceivedDRMTotalServices,
            radioReceivedDRMServiceNumber, radioReceivedDRMSignalStrength, radioReceivedScanPlayStatus) })
        assertEquals("100.0", data.frequencyDisplay)
        assertEquals("Station", data.radioReceivedStationNameMessage!!.trimEnd('\u0000'))
        update(0x06, 10) // DRM: the raw number
        // 0xFF 0xFF reads 65535, not -1, so the frequency is unsigned; scan byte 0x03 gives signal
        // 3 and scan 0.
        radio(0xFF, 0xFF, 0x00, 0x03)
        assertEquals(bits(65535, 3, 0), bits(data.radioReceivedFrequencyValue, data.radioReceivedDRMSignalStrength, data.radioReceivedScanPlayStatus))
        assertEquals("65535", data.frequencyDisplay)
        // 0x05 is 101: bits 0 and 1 give signal 1, bit 2 and up give scan 1, and the display turns
        // to the scanning text.
        radio(0x03, 0xE7, 0x00, 0x05) // scan 1
        assertEquals(bits(1, 1), bits(data.radioReceivedDRMSignalStrength, data.radioReceivedScanPlayStatus))
        assertEquals(app.getString(R.string.radio_scanning), data.frequencyDisplay)
        // 0x08 gives scan 2 with signal 0, shown as the searching text.
        radio(0x03, 0xE7, 0x00, 0x08) // scan 2
        assertEquals(app.getString(R.string.radio_searching), data.frequencyDisplay)
        update(0x03, 0x00, 0x64, 0x21) // short: the frequency and services change, the display stays
        assertEquals(bits(100, 2, 1), bits(data.radioReceivedFrequencyValue, data.radioReceivedDRMTotalServices, data.radioReceivedDRMServiceNumber))
        assertEquals(app.getString(R.string.radio_searching), data.frequencyDisplay)
    }

    @Test
    fun media0x04PlayShuffleRepeatBitsAndTextEncodings() {
        // The encoding byte is the code shifted left one bit with bit 0 set; title and artist are
        // each zero-padded, or cut, to 128 bytes.
        fun media(status: Int, encoding: Int, title: ByteArray, artist: ByteArray = ByteArray(0)) = data.updateData(
            byteArrayOf(0x04, status.toByte(), (encoding shl 1 or 1).toByte()) + title.copyOf(128) + artist.copyOf(128) + 0x7C)
        val cafe = "Café".toByteArray(Charsets.UTF_8)
        // 0xA6 is 10100110: bits 0 and 1 give play 2, bits 2 to 4 give shuffle 1 and bits 5 to 7
        // give repeat 5; 0x59 below gives 1, 6 and 2 the same way.
        media(0xA6, 0, cafe) // play 2, shuffle 1, repeat 5; ASCII
        assertEquals(bits(2, 1, 5), bits(data.mediaPlayPauseStatus, data.mediaShuffleStatus, data.mediaRepeatStatus))
        // Read as ASCII, each of the two UTF-8 bytes of é becomes U+FFFD, and an empty artist
        // field falls back to No Artist Info.
        assertEquals("Caf\uFFFD\uFFFD", data.mediaReceivedStatusTitleMessage)
        assertEquals("No Artist Info", data.mediaReceivedStatusArtistMessage)
        media(0x59, 2, cafe, "Artiste".toByteArray()) // play 1, shuffle 6, repeat 2; UTF-8
        assertEquals(bits(1, 6, 2), bits(data.mediaPlayPauseStatus, data.mediaShuffleStatus, data.mediaRepeatStatus))
        assertEquals("Café", data.mediaReceivedStatusTitleMessage)
        assertEquals("Artiste", data.mediaReceivedStatusArtistMessage)
        val full = "Ab".repeat(32) // fills the 128 bytes in UTF-16
        // 64 UTF-16LE characters fill all 128 bytes with no zero byte left over, and the title
        // still decodes in full.
        media(0x01, 1, full.toByteArray(Charsets.UTF_16LE))
        assertEquals(full, data.mediaReceivedStatusTitleMessage)
        // Code 3 decodes both plain UTF-16BE and Java's UTF-16 output, which starts with a
        // big-endian byte-order mark.
        media(0x01, 3, "Café".toByteArray(Charsets.UTF_16BE), "Zoë".toByteArray(Charsets.UTF_16)) // with its byte-order mark
        assertEquals("Café", data.mediaReceivedStatusTitleMessage)
        assertEquals("Zoë", data.mediaReceivedStatusArtistMessage)
        media(0x01, 5, cafe) // an unknown code reads UTF-8
        assertEquals("Café", data.mediaReceivedStatusTitleMessage)
        // An empty title falls back to No Title Info, as the empty artist did.
        media(0x01, 2, ByteArray(0))
        assertEquals("No Title Info", data.mediaReceivedStatusTitleMessage)
    }

    @Test
    fun power0x05MeansAvOnAndEcoGenValueTakeThePowerBitAlone() {
        update(0x05, 0x05) // AV platform: power and ignition without AV
        assertEquals(bits(0, 1), bits(data.powerReceivedStatus, data.systemReceivedIgnitionStatus))
        update(0x05, 0x03)
        assertEquals(bits(1, 0), bits(data.powerReceivedStatus, data.systemReceivedIgnitionStatus))
        update(0x05, 0x02) // AV without power
        assertEquals(0, data.powerReceivedStatus)
        for ((code, on) in listOf(0 to 1, 1 to 1, 3 to 1, 4 to 0, 5 to 0)) {
            update(0x01, code, 0, 0, 0)
            update(0x05, 0x01)
            assertEquals("platform $code", on, data.powerReceivedStatus)
            update(0x05, 0x02)
            assertEquals(0, data.powerReceivedStatus)
        }
    }

    @Test
    fun source0x06NamesModeAndBand() {
        val table = listOf(
            Triple(0, R.string.media_usbMusic, AudioSource.USB), Triple(1, R.string.media_ipod, AudioSource.IPOD),
            Triple(2, R.string.media_myMusic, AudioSource.MY_MUSIC), Triple(3, R.string.media_bluetoothAudio, AudioSource.BT_AUDIO),
            Triple(4, R.string.media_aux, AudioSource.AUX), Triple(5, R.string.media_bluetoothAudio2, AudioSource.BT_AUDIO2),
            Triple(6, R.string.media_usbVideo, AudioSource.USB_VIDEO), Triple(11, R.string.media_voiceMemo, AudioSource.VOICE_MEMO),
            Triple(7, R.string.radio_am, AudioSource.AM), Triple(8, R.string.radio_fm, AudioSource.FM_FM1),
            Triple(9, R.string.radio_fm2, AudioSource.FM2), Triple(10, R.string.radio_drm, AudioSource.DRM))
        // Codes 7 to 10 set radio mode and every other listed code sets media mode; each code also
        // sets the display name and the AudioSource.
        for ((code, name, source) in table) {
            update(0x06, code)
            assertEquals(app.getString(name), data.source)
            assertEquals(source, data.currentPlayMode)
            assertEquals("source $code", if (code in 7..10) RADIO_MODE else MEDIA_MODE, data.mediaorradio)
        }
        update(0x07, 0x10, 0x00) // BT audio 2 supported: the first is "1"
        update(0x06, 3)
        assertEquals(app.getString(R.string.media_bluetoothAudio1), data.source)
        update(0x06, 0x87) // unknown: media mode, the rest stays
        assertEquals(app.getString(R.string.media_bluetoothAudio1), data.source)
        assertEquals(bits(AudioSource.BT_AUDIO.value, MEDIA_MODE.ordinal), bits(data.currentPlayMode.value, data.mediaorradio.ordinal))
    }

    @Test
    fun media0x07AvailabilityAndSupportBitsAndTheSourceCountByPlatform() {
        // mediaSourcesCount is private, so the helper reads it by reflection; renaming that field
        // breaks this test at run time rather than at compile time.
        fun count() = ReceivedData::class.java.getDeclaredField("mediaSourcesCount").apply { isAccessible = true }.getInt(data)
        // The second packet, 0x91 0x2A, flips every bit of 0x6E and the low seven bits of 0x55, so
        // each flag is checked at two values.
        update(0x07, 0x6E, 0x55)
        with(data) {
            assertEquals(bits(2, 0, 1, 0, 2, 0, 1), bits(mediaAvailabilityReceivedUSBStatus, mediaAvailabilityReceivedBTAudioStatus,
                mediaAvailabilityReceivedBTAudio2Status, mediaSupportReceivedBTAudio2Status, mediaAvailabilityReceivedUSBVideoStatus,
                mediaSupportReceivedUSBStatus, mediaSupportReceivedBTAudioStatus))
        }
        update(0x07, 0x91, 0x2A)
        with(data) {
            assertEquals(bits(1, 1, 0, 1, 1, 1, 0), bits(mediaAvailabilityReceivedUSBStatus, mediaAvailabilityReceivedBTAudioStatus,
                mediaAvailabilityReceivedBTAudio2Status, mediaSupportReceivedBTAudio2Status, mediaAvailabilityReceivedUSBVideoStatus,
                mediaSupportReceivedUSBStatus, mediaSupportReceivedBTAudioStatus))
        }
        update(0x07, 0x10, 0xF8) // all six sources supported
        assertEquals(7, count()) // AV counts BT audio 2, plus one
        update(0x01, 0x01, 0, 0, 0) // GEN
        update(0x07, 0x10, 0xF8)
        assertEquals(5, count())
    }

    @Test
    fun priority0x08SoundSigned0x09LockErrorAndQuietWithTheirToasts() {
        // 0xD5 and 0x2A are complements, so each of the seven priority flags is seen as 1 and then
        // as 0; again the pattern reads the same from either end.
        update(0x08, 0xD5)
        with(data) {
            assertEquals(bits(1, 0, 1, 0, 1, 0, 1), bits(priorityReceivedCallStatus, priorityReceivedCopyStatus, priorityReceivedDeleteStatus,
                priorityReceivedACCStatus, priorityReceivedRVCStatus, priorityReceivedConnectivityStatus, priorityReceivedLongPressStatus))
        }
        update(0x08, 0x2A)
        with(data) {
            assertEquals(bits(0, 1, 0, 1, 0, 1, 0), bits(priorityReceivedCallStatus, priorityReceivedCopyStatus, priorityReceivedDeleteStatus,
                priorityReceivedACCStatus, priorityReceivedRVCStatus, priorityReceivedConnectivityStatus, priorityReceivedLongPressStatus))
        }
        // The ints pass through toByte, so 0xF6 and 0x80 arrive as -10 and -128, and the expected
        // values show that these fields keep the sign, while 5, 20, 10 and 2 read as given.
        update(0x09, 0xF6, 5, 20, 0x80, 10, 2)
        with(data) {
            assertEquals(bits(-10, 5, 20, -128, 10, 2), bits(soundReceivedBassStatus, soundReceivedMiddleStatus, soundReceivedTrebleStatus,
                soundReceivedFadePositionStatus, soundReceivedBalancePositionStatus, soundReceivedArkamysStatus))
        }
        update(0x0B, 1)
        assertEquals(1, data.remoteControlLockReceivedStatus)
        // 0x0D toasts on 0 and 0x11 toasts on 1; the lines below send the opposite values and
        // expect no new toast and quiet mode 0.
        toasted(R.string.alert_control) { update(0x0D, 0) }
        toasted(R.string.alert_quiet) { update(0x11, 1) }
        val shown = ShadowToast.shownToastCount()
        update(0x0D, 1)
        update(0x11, 0)
        assertEquals(shown, ShadowToast.shownToastCount())
        assertEquals(0, data.quietModeStatus)
    }

    @Test
    fun moodLamp0x0EAndPurifier0x0FBitsAndFields() {
        // The bytes are lamp, colour theme, colour byte, glow theme and glow byte: 0x02 sets bit 1
        // for the lamp, 0x1E (11110) gives music plus from bit 1 and brightness 7 from bits 2 to
        // 4, and 0x0C (01100) gives music plus 0 and brightness 3. In the next packet 0x0D has bit
        // 1 clear, so the lamp reads off.
        update(0x0E, 0x02, 5, 0x1E, 7, 0x0C)
        with(data) {
            assertEquals(bits(1, 5, 1, 7, 7, 0, 3), bits(moodLampStatus, moodColorStatus, moodColorMusicPlus, moodColorBrightness,
                moodGlowStatus, moodGlowMusicPlus, moodGlowBrightness))
        }
        update(0x0E, 0x0D, 0, 0x02, 1, 0x12)
        with(data) {
            assertEquals(bits(0, 0, 1, 0, 1, 1, 4), bits(moodLampStatus, moodColorStatus, moodColorMusicPlus, moodColorBrightness,
                moodGlowStatus, moodGlowMusicPlus, moodGlowBrightness))
        }
        // Read from bit 0 up, 0x2A (101010) gives the six issue flags from arm to connection as
        // 0,1,0,1,0,1, and 0x15 gives the five status flags from purifier to filter as 1,0,1,0,1;
        // then fan 3, clean 2, and 0x01 0x2C, high byte first, is 300.
        update(0x0F, 0x2A, 0x15, 3, 2, 0x01, 0x2C)
        with(data) {
            assertEquals(bits(0, 1, 0, 1, 0, 1), bits(smartPureAirIssueArm, smartPureAirIssueFilter, smartPureAirIssueTemp,
                smartPureAirIssueDust, smartPureAirIssueFan, smartPureAirIssueConnection))
            assertEquals(bits(1, 0, 1, 0, 1, 3, 2, 300), bits(smartPureAirStatusPurifier, smartPureAirStatusRear, smartPureAirStatusAuto,
                smartPureAirStatusDiffuser, smartPureAirStatusFilter, smartPureAirFanSpeed, smartPureAirClean, smartPureAirStatusQuality))
        }
        // The complementary bytes flip every flag, and 0xFF 0xFF reads 65535, so the quality is
        // unsigned.
        update(0x0F, 0x15, 0x0A, 1, 0, 0xFF, 0xFF)
        with(data) {
            assertEquals(bits(1, 0, 1, 0, 1, 0), bits(smartPureAirIssueArm, smartPureAirIssueFilter, smartPureAirIssueTemp,
                smartPureAirIssueDust, smartPureAirIssueFan, smartPureAirIssueConnection))
            assertEquals(bits(0, 1, 0, 1, 0, 65535), bits(smartPureAirStatusPurifier, smartPureAirStatusRear, smartPureAirStatusAuto,
                smartPureAirStatusDiffuser, smartPureAirStatusFilter, smartPureAirStatusQuality))
        }
    }
}
