/*
 * Decodes status packets that arrive as byte arrays into mutable fields, one packet at a time.
 * updateData reads byte 0 as a message type and unpacks the remaining whole bytes or single bits
 * into the fields for that type, then logs the result. Fields of other types keep their earlier
 * values. Some decodings rely on state left by earlier packets: the platform from a system packet
 * changes how power and the media source count are decoded, the playing source changes how the
 * radio frequency text is formatted, and Bluetooth audio 2 support picks the Bluetooth label.
 * getBinary, getExactByteArray and allzero unpack bits and trim or test zero-padded text buffers.
 */
package kia.india.kiauvolite

import android.util.Log

import java.io.UnsupportedEncodingException
import java.math.RoundingMode
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat

import kia.india.kiauvolite.Constants.Companion.AM_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.AUX_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.AVRCP_INFO
import kia.india.kiauvolite.Constants.Companion.BT_MUSIC2_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.BT_MUSIC_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.CURRENT_PLAYING_SOURCE_INFO
import kia.india.kiauvolite.Constants.Companion.DRM_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.ERROR_INFO
import kia.india.kiauvolite.Constants.Companion.FM2_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.FM_FM1_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.IPOD_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.LOCK_INFO
import kia.india.kiauvolite.Constants.Companion.MEDIA_AVAILABILITY_INFO
import kia.india.kiauvolite.Constants.Companion.MOOD_LAMP_INFO
import kia.india.kiauvolite.Constants.Companion.MY_MUSIC_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.POWER_INFO
import kia.india.kiauvolite.Constants.Companion.PRIORITY_INFO
import kia.india.kiauvolite.Constants.Companion.QUIET_MODE_INFO
import kia.india.kiauvolite.Constants.Companion.RADIO_INFO
import kia.india.kiauvolite.Constants.Companion.SMART_PURE_AIR_INFO
import kia.india.kiauvolite.Constants.Companion.SOUND_INFO
import kia.india.kiauvolite.Constants.Companion.SYSTEM_INFO
import kia.india.kiauvolite.Constants.Companion.TRANSMISSION_PAUSE_INFO
import kia.india.kiauvolite.Constants.Companion.USB_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.USB_VIDEO_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.VOICE_MODE_RECEIVED

import kia.india.kiauvolite.activities.CommonTasksActivity

import kotlin.text.Charsets

/**
 * updateData writes the fields in place and other code reads the public ones, so a reader sees
 * whatever the latest packet of each type set.
 */
class ReceivedData {
    /**
     * Raw source code from byte 1 of the current-source packet. Radio decoding compares it with
     * the FM codes, so a source packet must arrive before a radio packet for the frequency to be
     * shown divided by 100.
     */
    var currentPlayingSourceReceivedStatus = 0xFF
    /**
     * RADIO_MODE only for the AM, FM/FM1, FM2 and DRM codes; any other code, unknown ones
     * included, gives MEDIA_MODE.
     */
    var mediaorradio: AudioMode = AudioMode.RADIO_MODE
    var currentPlayMode: AudioSource = AudioSource.FM_FM1
    /**
     * Set only by a system packet and stays AV until one arrives, which affects power decoding and
     * the media source count.
     */
    var audioPlatform: InfotainmentPlatform = InfotainmentPlatform.AV

    /**
     * Signed value of byte 1 of the system packet (-128 to 127), so the starting 0xFF cannot come
     * back once a packet is decoded; getSystemPlatformDetails maps it to audioPlatform.
     */
    private var systemReceivedPlatformStatus = 0xFF
    /**
     * Three-bit value from bits 0 to 2 of byte 2, so 0 to 7; the starting 0xFF (255) is outside
     * that range, as it is for the one-bit flags below.
     */
    var systemReceivedSpeakersStatus = 0xFF
    var systemReceivedFM1FMStatus = 0xFF
    var systemReceivedFM2Status = 0xFF
    var systemReceivedAMStatus = 0xFF
    var systemReceivedDRMStatus = 0xFF
    private var systemReceivedLockStatus = 0xFF
    var systemReceivedArkamysStatus = 0xFF
    var systemReceivedSoundExperienceStatus = 0xFF
    private var systemMessageLength = 0
    var systemReceivedSoundMoodStatus = 0
    var systemReceivedQuietStatus = 0
    /**
     * Decoded from all 128 raw bytes with no trimming, so trailing zero bytes stay in the string
     * as NUL characters.
     */
    var radioReceivedStationNameMessage: String? = " "
    private var systemReceivedCarModelNameMessage: String? = null
    private var systemReceivedSoftwareVersionString: String? = null
    /**
     * Keeps its previous value when the packet is not exactly 40 bytes long or the version text
     * does not parse as an integer.
     */
    private var systemReceivedSoftwareVersionNumber = 0
    /**
     * Unsigned big-endian 16-bit value from bytes 1 and 2 of the radio packet, 0 to 65535.
     */
    var radioReceivedFrequencyValue = 0xFF
    /**
     * High nibble of radio byte 3, 0 to 15.
     */
    var radioReceivedDRMTotalServices = 0
    /**
     * Low nibble of radio byte 3, 0 to 15.
     */
    var radioReceivedDRMServiceNumber = 0xFF
    var radioReceivedDRMSignalStrength = 0xFF
    var radioReceivedScanPlayStatus = 0xFF


    /**
     * Filled from three bits of media byte 1, so 0 to 7 once decoded.
     */
    var mediaShuffleStatus = 0xFF
    var mediaRepeatStatus = 0xFF
    var mediaPlayPauseStatus = 0xFF
    var moodGlowMusicPlus = 0
    var smartPureAirClean = 0
    var smartPureAirFanSpeed = 0
    var smartPureAirStatusPurifier = 0
    var smartPureAirStatusRear = 0
    var smartPureAirStatusAuto = 0
    var smartPureAirStatusDiffuser = 0
    var smartPureAirStatusFilter = 0
    var smartPureAirIssueFilter = 0
    var smartPureAirIssueTemp = 0
    var smartPureAirIssueDust = 0
    var smartPureAirIssueFan = 0
    var smartPureAirIssueConnection = 0
    var smartPureAirStatusQuality = 0
    var smartPureAirIssueArm = 0
    private var mediaMetaDataStatus = 0xFF
    private var mediaPlayModeStatus = 0xFF


    private var mediaEncodingDataStatus = 0xFF
    /**
     * Charset picked by the encoding code in the last media packet; title and artist text are
     * decoded with it.
     */
    private var mediaEncoding: Charset = StandardCharsets.UTF_8

    var mediaReceivedStatusTitleMessage: String = " "
    var mediaReceivedStatusArtistMessage: String = " "
    /**
     * These buffers are reused across packets, not allocated per packet, so positions a short
     * packet does not reach keep bytes from an earlier packet.
     */
    private var titleName = ByteArray(128)
    private var artistName = ByteArray(128)


    var volumeReceivedMuteStatus = 0
    private var volumeReceivedErrorStatus = 0xFF
    /**
     * A six-bit level (0 to 63) when taken from the status byte, or the raw signed byte when the
     * packet is 5 bytes long.
     */
    var volumeReceivedLevelStatus = 15
    /**
     * Set back to 45 by every volume packet that is not 5 bytes long.
     */
    var volumeReceivedMaxStatus = 45


    /**
     * Holds the derived AV state, not the raw bit: it is forced to 0 when power is off.
     */
    var powerReceivedStatus = 0xFF
    var systemReceivedIgnitionStatus = 0xFF
    var quietModeStatus = 0

    /**
     * Two-bit value, 0 to 3.
     */
    var mediaAvailabilityReceivedUSBStatus = 0xFF
    private var mediaAvailabilityReceivedIPODStatus = 0xFF
    private var mediaAvailabilityReceivedMyMusicStatus = 0xFF
    var mediaAvailabilityReceivedBTAudioStatus = 0xFF
    private var mediaAvailabilityReceivedAuxStatus = 0xFF
    var mediaAvailabilityReceivedBTAudio2Status = 0xFF
    var mediaAvailabilityReceivedUSBVideoStatus = 0xFF

    /**
     * True only when all of availability byte 1 is zero and the Aux and USB video availability are
     * zero as well.
     */
    private var mediaAvailableAbsenceStatus = false
    var mediaSupportReceivedUSBStatus = 0xFF
    private var mediaSupportReceivedIPODStatus = 0xFF
    private var mediaSupportReceivedMyMusicStatus = 0xFF
    var mediaSupportReceivedBTAudioStatus = 0xFF
    var mediaSupportReceivedBTAudio2Status = 0xFF
    private var mediaSupportReceivedAuxStatus = 0xFF
    /**
     * Count of supported media sources; the AV platform counts one more flag and adds 1.
     */
    private var mediaSourcesCount = 0

    var systemReceivedSmartPureAirStatus = 0



    /**
     * Bit 5 of system byte 3.
     */
    private var systemReceivedSmartPureAirStatusHyundai = 0

    /**
     * Set true by every volume packet and never cleared in this class.
     */
    private var volumemessagerecived = false
    /**
     * Set true by every power packet and never cleared in this class.
     */
    private var powermessagerecived = false

    /**
     * One-bit flags from bits 0 to 6 of the priority packet's byte 1.
     */
    var priorityReceivedCallStatus = 0xFF
    var priorityReceivedCopyStatus = 0xFF
    var priorityReceivedDeleteStatus = 0xFF
    var priorityReceivedACCStatus = 0xFF
    var priorityReceivedRVCStatus = 0xFF
    var priorityReceivedConnectivityStatus = 0xFF
    var priorityReceivedLongPressStatus = 0xFF


    /**
     * Raw signed bytes 1 to 6 of the sound packet, -128 to 127 once decoded.
     */
    var soundReceivedBassStatus = 0xFF
    var soundReceivedMiddleStatus = 0xFF
    var soundReceivedTrebleStatus = 0xFF
    var soundReceivedFadePositionStatus = 0xFF
    var soundReceivedBalancePositionStatus = 0xFF
    var soundReceivedArkamysStatus = 0xFF

    private var avrcpReceivedStatus = 0xFF
    var remoteControlLockReceivedStatus = 0
    private var transmissionPauseReceivedStatus = 0xFF

    private var errorCodeReceivedStatus = 0xFF


    private var moodDrivingLock = 0xFF
    var moodLampStatus = 0xFF
    private var moodLampError = 0xFF
    private var moodSavingStatus = 0xFF
    var moodColorStatus = 3
    private var moodColorError = 0xFF
    var moodColorMusicPlus = 1
    var moodColorBrightness = 1
    var moodGlowStatus = 4
    private var moodGlowError = 0xFF
    var moodGlowBrightness = 4


    var subtext: String = " "
    var maintext: String = "<Power ON for Details>"
    var uri: String = "ic_launcher"

    var source: String = " "
    /**
     * Null until a radio packet is decoded as far as byte 132. After that it holds scan or search
     * text, the frequency divided by 100 for FM codes, or the plain integer frequency.
     */
    var frequencyDisplay: String? = null
    private var df: DecimalFormat? = null
    /**
     * Dispatches on byte 0. A null array or an unknown opcode changes no field and only logs. The
     * body sits in one try, so a packet shorter than its branch expects throws at the first
     * missing index. That is printed, the fields assigned before that point stay updated and the
     * rest keep their old values. The per-byte catches inside the text copy loops instead skip
     * missing bytes and go on.
     */
    fun updateData(dataPacketByteArray: ByteArray?) {
        try {
            df = DecimalFormat("#.0")
            df!!.roundingMode = RoundingMode.DOWN
            // Null when the array is null, so every comparison below fails and the final else
            // runs; an empty array throws here and lands in the outer catch.
            val opcodeByte = dataPacketByteArray?.get(0)
            if (dataPacketByteArray != null && opcodeByte == SYSTEM_INFO) {
                systemMessageLength = dataPacketByteArray.size
                systemReceivedPlatformStatus = dataPacketByteArray[1].toInt()
                getSystemPlatformDetails()
                // getBinary puts the most significant bit at index 0, so index 7 is bit 0. For
                // byte 0x05, index 7 is 1, index 6 is 0 and index 5 is 1, giving 1 + 0 + 4 = 5
                // speakers.
                val systemByteArray = getBinary(dataPacketByteArray[2])
                systemReceivedSpeakersStatus = (systemByteArray[7] + systemByteArray[6] * 2 + systemByteArray[5] * 4)
                // Lock is bit 4 of byte 2 (index 3).
                systemReceivedLockStatus = systemByteArray[3]
                val systemByteArray1 = getBinary(dataPacketByteArray[3])
                // Byte 3 holds one flag per bit from bit 0 (index 7) to bit 5 (index 2), read into
                // the six fields below; bits 6 and 7 are not read.
                systemReceivedArkamysStatus = systemByteArray1[7]
                systemReceivedSoundExperienceStatus = systemByteArray1[6]
                systemReceivedSoundMoodStatus = systemByteArray1[5]
                systemReceivedSmartPureAirStatus = systemByteArray1[4]
                systemReceivedQuietStatus = systemByteArray1[3]
                systemReceivedSmartPureAirStatusHyundai = systemByteArray1[2]
                // Byte 4 carries band flags from the low end: bit 0 FM/FM1, bit 1 FM2, bit 2 AM,
                // bit 3 DRM.
                val systemByteArray2 = getBinary(dataPacketByteArray[4])
                systemReceivedDRMStatus = systemByteArray2[4]
                systemReceivedAMStatus = systemByteArray2[5]
                systemReceivedFM2Status = systemByteArray2[6]
                systemReceivedFM1FMStatus = systemByteArray2[7]
                // Bytes 5 to 36 (32 bytes) go into a zero-filled 100-byte buffer. If the packet
                // ends early, each missing index throws and is caught, and the rest of the buffer
                // stays zero.
                val modelNameByteArray = ByteArray(100)
                for (index in 5..36) {
                    try {
                        modelNameByteArray[index - 5] = dataPacketByteArray[index]
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    // getExactByteArray cuts after the last byte that is followed by eight zero
                    // bytes, so a name "ABC" followed by zeros becomes 3 bytes.
                    systemReceivedCarModelNameMessage = getExactByteArray(modelNameByteArray).toString(Charsets.UTF_8)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (dataPacketByteArray.size == 40) {
                    val versionByteArray = ByteArray(3)
                    for (index in 36..39) {
                        try {
                            versionByteArray[index - 36] = dataPacketByteArray[index]
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        // getExactByteArray never trims arrays of eight bytes or fewer, so all
                        // three buffer bytes form the string. Text such as "123" parses to 123,
                        // and anything non-numeric throws and leaves the previous number.
                        systemReceivedSoftwareVersionString = getExactByteArray(versionByteArray).toString(Charsets.UTF_8)
                        systemReceivedSoftwareVersionNumber = systemReceivedSoftwareVersionString!!.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Log.d(
                    "Opcode_decoded",
                    "Platform: " + systemReceivedPlatformStatus + " Speakers: " + systemReceivedSpeakersStatus + " Lock: " + systemReceivedLockStatus + " Arkamys: " + systemReceivedArkamysStatus + " Sound Exp: " + systemReceivedSoundExperienceStatus + " Sound Mood: " + systemReceivedSoundMoodStatus + " Smart Air kia: " + systemReceivedSmartPureAirStatus + " Quiet : " + systemReceivedQuietStatus + " Smart Air Hyundai : " + systemReceivedSmartPureAirStatusHyundai + "FM/FM1: " + systemReceivedFM1FMStatus + " FM2: " + systemReceivedFM2Status + " AM: " + systemReceivedAMStatus + " DRM: " + systemReceivedDRMStatus + " Car: " + systemReceivedCarModelNameMessage + " Version: " + systemReceivedSoftwareVersionNumber
                )
            } else if (dataPacketByteArray != null && opcodeByte == 0x02.toByte()) {
                volumemessagerecived = true
                // Volume status byte: bit 0 is mute, bits 1 to 6 are the level and bit 7 is the
                // error flag. An error bit of 1 shows an alert toast.
                val volumeByteArray = getBinary(dataPacketByteArray[1])
                volumeReceivedMuteStatus = volumeByteArray[7]
                volumeReceivedErrorStatus = volumeByteArray[0]
                if (volumeReceivedErrorStatus == 1) {
                    CommonTasksActivity.showToast(KiaApplicationClass.getInstance(), KiaApplicationClass.getInstance().getString(R.string.alert_control))
                }
                // Only 5-byte packets (terminator included) carry explicit level and maximum
                // bytes. These are signed, so a byte above 0x7F reads as negative.
                if (dataPacketByteArray.size == 5) {
                    volumeReceivedLevelStatus = dataPacketByteArray[2].toInt()
                    volumeReceivedMaxStatus = dataPacketByteArray[3].toInt()
                } else {
                    // Reads bits 1 to 6 as a number. For 0x1E, indices 6 down to 1 hold
                    // 1,1,1,1,0,0, giving 1+2+4+8 = 15, the same as (byte shr 1) and 0x3F.
                    volumeReceivedLevelStatus = volumeByteArray[6] * 1 + volumeByteArray[5] * 2 + volumeByteArray[4] * 4 + volumeByteArray[3] * 8 + volumeByteArray[2] * 16 + volumeByteArray[1] * 32
                    if (volumeReceivedMaxStatus != 45) {
                        volumeReceivedMaxStatus = 45
                    }
                }
                Log.d(
                    "Opcode_decoded",
                    "Mute: " + volumeReceivedMuteStatus + " Volume level: " + volumeReceivedLevelStatus + " Error: " + volumeReceivedErrorStatus + " Max volume: " + volumeReceivedMaxStatus
                )
            } else if (dataPacketByteArray != null && opcodeByte == RADIO_INFO) {
                // Bytes 0x27 and 0x10 give 0x2710 = 10000. Masking with 0xff stops sign extension,
                // so a byte 0x90 counts as 144, not -112.
                radioReceivedFrequencyValue = dataPacketByteArray[1].toInt() and 0xff shl 8 or (dataPacketByteArray[2].toInt()
                    and 0xff)
                val frequencyByteArray1 = getBinary(dataPacketByteArray[3])
                // Total services come from bits 4 to 7 and the service number from bits 0 to 3, so
                // byte 0x31 gives 3 services, service 1.
                radioReceivedDRMTotalServices = frequencyByteArray1[3] * 1 + frequencyByteArray1[2] * 2 + frequencyByteArray1[1] * 4 + frequencyByteArray1[0] * 8
                radioReceivedDRMServiceNumber = frequencyByteArray1[7] * 1 + frequencyByteArray1[6] * 2 + frequencyByteArray1[5] * 4 + frequencyByteArray1[4] * 8
                // Bytes 4 to 131 give 128 bytes; indices past the packet end are caught one by one
                // and stay zero.
                val stationNameByteArray = ByteArray(128)
                for (index in 4..131) {
                    try {
                        stationNameByteArray[index - 4] = dataPacketByteArray[index]
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                radioReceivedStationNameMessage = try {
                    stationNameByteArray.toString(Charsets.UTF_8)
                } catch (e: Exception) {
                    e.printStackTrace()
                    " "
                }
                // Byte 132 holds signal strength in bits 0 and 1 and the scan/play state in bits 2
                // to 4. A packet shorter than 133 bytes throws here. The frequency and station
                // name are then already updated, but signal, scan state and frequencyDisplay keep
                // their old values.
                val frequencyByteArray2 = getBinary(dataPacketByteArray[132])
                radioReceivedDRMSignalStrength = frequencyByteArray2[7] * 1 + frequencyByteArray2[6] * 2
                radioReceivedScanPlayStatus = frequencyByteArray2[5] * 1 + frequencyByteArray2[4] * 2 + frequencyByteArray2[3] * 4
                // Scan states 1 and 2 show status text instead of a number. Otherwise, for FM
                // codes, 9850 becomes 98.5f and then "98.5"; other sources show the integer as is.
                frequencyDisplay = when (radioReceivedScanPlayStatus) {
                    1 -> KiaApplicationClass.getInstance().getString(R.string.radio_scanning)
                    2 -> KiaApplicationClass.getInstance().getString(R.string.radio_searching)
                    else -> when (currentPlayingSourceReceivedStatus) {
                        FM_FM1_MODE_RECEIVED, FM2_MODE_RECEIVED -> (radioReceivedFrequencyValue.toFloat() / 100).toString()
                        else -> radioReceivedFrequencyValue.toString()
                    }
                }
                Log.d(
                    "Opcode_decoded",
                    "  Frequency: " + radioReceivedFrequencyValue + "  total services: " + radioReceivedDRMTotalServices + "  service no: " + radioReceivedDRMServiceNumber + "  strength: " + radioReceivedDRMSignalStrength + " scan: " + radioReceivedScanPlayStatus + " station name " + radioReceivedStationNameMessage + " "
                )
            } else if (dataPacketByteArray != null && opcodeByte == 0x04.toByte()) {
                // Byte 1 holds play/pause in bits 0 and 1, shuffle in bits 2 to 4 and repeat in
                // bits 5 to 7, each built lowest bit first. So 0xA1 gives play 1, shuffle 0 and
                // repeat 1 + 4 = 5.
                val metaDataByteArray = getBinary(dataPacketByteArray[1])
                mediaPlayPauseStatus=metaDataByteArray[7]*1+metaDataByteArray[6]*2
                mediaRepeatStatus = metaDataByteArray[2]*1+metaDataByteArray[1]*2+metaDataByteArray[0]*4
                mediaShuffleStatus =  metaDataByteArray[5] *1+ metaDataByteArray[4] *2+metaDataByteArray[3]*4
                // Byte 2 holds the metadata flag in bit 0, the encoding code in bits 1 to 3 and
                // the play mode in bit 4.
                val metaDataByteArray1 = getBinary(dataPacketByteArray[2])
                mediaMetaDataStatus = metaDataByteArray1[7]

             mediaEncodingDataStatus = (metaDataByteArray1[6]*1 +  metaDataByteArray1[5]*2+  metaDataByteArray1[4]*4)


               // Codes 4 to 7 fall back to UTF-8. Plain UTF_16 reads a byte-order mark when one is
               // present and otherwise decodes big-endian.
               mediaEncoding = when (mediaEncodingDataStatus) {
                    0 -> StandardCharsets.US_ASCII
                    1 -> StandardCharsets.UTF_16LE
                    2 -> StandardCharsets.UTF_8
                    3 -> StandardCharsets.UTF_16
                    else -> StandardCharsets.UTF_8
                }
                mediaPlayModeStatus = metaDataByteArray1[3]
                // Title is bytes 3 to 130 and artist is bytes 131 to 258, 128 bytes each, so the
                // full layout needs a 259-byte packet.
                for (index in 3..130) {
                    try {
                        titleName[index - 3] = dataPacketByteArray[index]
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                for (index in 131..258) {
                    try {
                        artistName[index - 131] = dataPacketByteArray[index]
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    // An all-zero buffer gives placeholder text; otherwise the buffer is trimmed
                    // by getExactByteArray and decoded with mediaEncoding.
                    mediaReceivedStatusTitleMessage = if (!allzero(titleName)) getExactByteArray(titleName).toString(mediaEncoding) else "No Title Info"
                    mediaReceivedStatusArtistMessage = if (!allzero(artistName)) getExactByteArray(artistName).toString(mediaEncoding) else "No Artist Info"
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Log.d(
                    "Opcode_decoded",
                    "play: " + mediaPlayPauseStatus + " repeat: " + mediaRepeatStatus + " Shuffle: " + mediaShuffleStatus + " Metadata: " + mediaMetaDataStatus + " Encoding: " + mediaEncodingDataStatus + "  Playmode: " + mediaPlayModeStatus + " Title: " + mediaReceivedStatusTitleMessage + " Artist: " + mediaReceivedStatusArtistMessage
                )
            } else if (dataPacketByteArray != null && opcodeByte == POWER_INFO) {
                // Bit 0 is power, bit 1 is AV and bit 2 is ignition.
                val powerByteArray = getBinary(dataPacketByteArray[1])
                val power = powerByteArray[7]
                var av = powerByteArray[6]
                systemReceivedIgnitionStatus=powerByteArray[5]
                // these platforms report the power bit only, so power on implies AV on
                if(power==1){
                    // Byte 0x01 gives powerReceivedStatus 1 on ECO, but 0 on the AV platform,
                    // because bit 1 is clear there.
                    if (audioPlatform === InfotainmentPlatform.ECO || audioPlatform === InfotainmentPlatform.GEN || audioPlatform === InfotainmentPlatform.VALUE) av = 1
                }else
                    av=0
                powerReceivedStatus=av
                powermessagerecived=true
                // The log shows the raw bits, not the derived powerReceivedStatus.
                Log.d(
                    "Opcode_decoded", "Power: " + powerByteArray[7] + " AV: " + powerByteArray[6]+" IGN: "+powerByteArray[5]
                )

            } else if (dataPacketByteArray != null && opcodeByte == CURRENT_PLAYING_SOURCE_INFO) {
                // Signed value of byte 1; the label and play mode below are chosen from it.
                currentPlayingSourceReceivedStatus = dataPacketByteArray[1].toInt()
                // A code that matches none of these branches leaves source and currentPlayMode as
                // they were.
                when (currentPlayingSourceReceivedStatus) {
                    USB_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_usbMusic)
                        currentPlayMode = AudioSource.USB
                    }
                    IPOD_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_ipod)
                        currentPlayMode = AudioSource.IPOD
                    }
                    MY_MUSIC_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_myMusic)
                        currentPlayMode = AudioSource.MY_MUSIC
                    }
                    BT_MUSIC_MODE_RECEIVED -> {
                        // The label depends on Bluetooth audio 2 support from the last
                        // availability packet; until that flag is 1, the plain label is used.
                        source = if(mediaSupportReceivedBTAudio2Status==1) KiaApplicationClass.getInstance().getString(R.string.media_bluetoothAudio1) else KiaApplicationClass.getInstance().getString(R.string.media_bluetoothAudio)
                        currentPlayMode = AudioSource.BT_AUDIO
                    }
                    AUX_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_aux)
                        currentPlayMode = AudioSource.AUX
                    }
                    BT_MUSIC2_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_bluetoothAudio2)
                        currentPlayMode = AudioSource.BT_AUDIO2
                    }
                    USB_VIDEO_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_usbVideo)
                        currentPlayMode = AudioSource.USB_VIDEO
                    }
                    VOICE_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.media_voiceMemo)
                        currentPlayMode = AudioSource.VOICE_MEMO
                    }
                    AM_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.radio_am)
                        currentPlayMode = AudioSource.AM
                    }
                    FM_FM1_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.radio_fm)
                        currentPlayMode = AudioSource.FM_FM1
                    }
                    FM2_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.radio_fm2)
                        currentPlayMode = AudioSource.FM2
                    }
                    DRM_MODE_RECEIVED -> {
                        source = KiaApplicationClass.getInstance().getString(R.string.radio_drm)
                        currentPlayMode = AudioSource.DRM
                    }
                }
                mediaorradio = when (currentPlayingSourceReceivedStatus) {
                    AM_MODE_RECEIVED, FM_FM1_MODE_RECEIVED, FM2_MODE_RECEIVED, DRM_MODE_RECEIVED -> AudioMode.RADIO_MODE
                    else -> AudioMode.MEDIA_MODE
                }
                Log.d("Opcode_decoded", "Current playing Info: $currentPlayingSourceReceivedStatus")
            } else if (dataPacketByteArray != null && opcodeByte == MEDIA_AVAILABILITY_INFO) {
                // Byte 1 holds USB in bits 0 and 1 and iPod in bits 2 and 3. Bit 4 is Bluetooth
                // audio 2 support and bit 5 its availability. Bit 6 is My Music and bit 7 is
                // Bluetooth audio.
                val mediaAvailabilityByteArray = getBinary(dataPacketByteArray[1])
                mediaAvailabilityReceivedUSBStatus = mediaAvailabilityByteArray[7] * 1 + mediaAvailabilityByteArray[6] * 2
                mediaAvailabilityReceivedIPODStatus = mediaAvailabilityByteArray[5] * 1 + mediaAvailabilityByteArray[4] * 2
                mediaAvailabilityReceivedMyMusicStatus = mediaAvailabilityByteArray[1] * 1
                mediaAvailabilityReceivedBTAudioStatus = mediaAvailabilityByteArray[0] * 1
                // second byte carries Aux/USB video availability and the feature support bits
                val supportedFeaturesByteArray = getBinary(dataPacketByteArray[2])
                // From bit 0 up: Aux availability, USB video availability (bits 1 and 2), then
                // support flags for USB, iPod, My Music, Bluetooth audio and Aux in bits 3 to 7.
                mediaAvailabilityReceivedAuxStatus = supportedFeaturesByteArray[7]
                mediaAvailabilityReceivedUSBVideoStatus = supportedFeaturesByteArray[6] + supportedFeaturesByteArray[5] * 2
                mediaSupportReceivedUSBStatus = supportedFeaturesByteArray[4]
                mediaSupportReceivedIPODStatus = supportedFeaturesByteArray[3]
                mediaSupportReceivedMyMusicStatus = supportedFeaturesByteArray[2]
                mediaSupportReceivedBTAudioStatus = supportedFeaturesByteArray[1]
                mediaSupportReceivedAuxStatus = supportedFeaturesByteArray[0]
                mediaSupportReceivedBTAudio2Status = mediaAvailabilityByteArray[3]*1
                mediaAvailabilityReceivedBTAudio2Status = mediaAvailabilityByteArray[2]*1
                // With all six support flags set, AV gives 6 + 1 = 7. Other platforms sum only
                // five flags, giving 5.
                mediaSourcesCount = when(audioPlatform){
                    InfotainmentPlatform.AV -> {mediaSupportReceivedUSBStatus + mediaSupportReceivedIPODStatus + mediaSupportReceivedMyMusicStatus + mediaSupportReceivedBTAudioStatus + mediaSupportReceivedBTAudio2Status + mediaSupportReceivedAuxStatus + 1}
                    else -> {mediaSupportReceivedUSBStatus + mediaSupportReceivedIPODStatus + mediaSupportReceivedMyMusicStatus + mediaSupportReceivedBTAudioStatus + mediaSupportReceivedAuxStatus}
                }
                // The raw byte test covers every bit of byte 1, so the Bluetooth audio 2 support
                // bit alone makes this false.
                mediaAvailableAbsenceStatus = dataPacketByteArray[1].toInt() == 0x00 && mediaAvailabilityReceivedAuxStatus == 0 && mediaAvailabilityReceivedUSBVideoStatus == 0
                Log.d(
                    "Opcode_decoded",
                    "USB Availability: " + mediaAvailabilityReceivedUSBStatus + " iPod Availability: " + mediaAvailabilityReceivedIPODStatus + " My Music Availability: " + mediaAvailabilityReceivedMyMusicStatus + " BT Audio Availability: " + mediaAvailabilityReceivedBTAudioStatus + " BT Audio2 Availability: " + mediaAvailabilityReceivedBTAudio2Status  + " Aux Availability: " + mediaAvailabilityReceivedAuxStatus + " USB Video Availability: " + mediaAvailabilityReceivedUSBVideoStatus
                )
                Log.d(
                    "Opcode_decoded",
                    "USB Feature Support: " + mediaSupportReceivedUSBStatus + " iPod Feature Support: " + mediaSupportReceivedIPODStatus + " My Music Feature Support: " + mediaSupportReceivedMyMusicStatus + " BT Audio Feature Support: " + mediaSupportReceivedBTAudioStatus + " BT Audio2 Feature Support: " + mediaSupportReceivedBTAudio2Status  + " Aux Feature Support: " + mediaSupportReceivedAuxStatus+" Count: "+mediaSourcesCount
                )
            } else if (dataPacketByteArray != null && opcodeByte == PRIORITY_INFO) {
                // Bits 0 to 6 map to one flag each; bit 7 is not read.
                val soundPriorityByteArray = getBinary(dataPacketByteArray[1])
                priorityReceivedCallStatus = soundPriorityByteArray[7]
                priorityReceivedCopyStatus = soundPriorityByteArray[6]
                priorityReceivedDeleteStatus = soundPriorityByteArray[5]
                priorityReceivedACCStatus = soundPriorityByteArray[4]
                priorityReceivedRVCStatus = soundPriorityByteArray[3]
                priorityReceivedConnectivityStatus = soundPriorityByteArray[2]
                priorityReceivedLongPressStatus = soundPriorityByteArray[1]
                Log.d(
                    "Opcode_decoded",
                    "Call: " + priorityReceivedCallStatus + " Copy: " + priorityReceivedCopyStatus + " Delete: " + priorityReceivedDeleteStatus + " ACC: " + priorityReceivedACCStatus + " RVC: " + priorityReceivedRVCStatus + " Connectivity: " + priorityReceivedConnectivityStatus + " Voice Memo: " + priorityReceivedLongPressStatus
                )
            } else if (dataPacketByteArray != null && opcodeByte == SOUND_INFO) {
                // Bytes 1 to 6 are taken as signed values, -128 to 127.
                soundReceivedBassStatus = dataPacketByteArray[1].toInt()
                soundReceivedMiddleStatus = dataPacketByteArray[2].toInt()
                soundReceivedTrebleStatus = dataPacketByteArray[3].toInt()
                soundReceivedFadePositionStatus = dataPacketByteArray[4].toInt()
                soundReceivedBalancePositionStatus = dataPacketByteArray[5].toInt()
                soundReceivedArkamysStatus = dataPacketByteArray[6].toInt()
                Log.d(
                    "Opcode_decoded",
                    "Bass: " + soundReceivedBassStatus + " Middle: " + soundReceivedMiddleStatus + " Treble: " + soundReceivedTrebleStatus + " Fader: " + soundReceivedFadePositionStatus + " Balance: " + soundReceivedBalancePositionStatus + " Arkamys & Sound Exp: " + soundReceivedArkamysStatus
                )
            } else if (dataPacketByteArray != null && opcodeByte == AVRCP_INFO) {
                avrcpReceivedStatus = dataPacketByteArray[1].toInt()
                Log.d("Opcode_decoded", " AVRCP Info " + avrcpReceivedStatus)
            } else if (dataPacketByteArray != null && opcodeByte == LOCK_INFO) {
                remoteControlLockReceivedStatus = dataPacketByteArray[1].toInt()
                Log.d("Opcode_decoded", " Lock Info(Enabled/Disabled): $remoteControlLockReceivedStatus")

            } else if (dataPacketByteArray != null && opcodeByte == TRANSMISSION_PAUSE_INFO) {
                transmissionPauseReceivedStatus = dataPacketByteArray[1].toInt()
                Log.d("Opcode_decoded", " Transmission(Enabled/Disabled): $transmissionPauseReceivedStatus")

            } else if (dataPacketByteArray != null && opcodeByte == ERROR_INFO) {
                errorCodeReceivedStatus = dataPacketByteArray[1].toInt()
                // The alert toast is shown when the error code is 0.
                if (errorCodeReceivedStatus == 0) CommonTasksActivity.showToast(
                    KiaApplicationClass.getInstance(), KiaApplicationClass.getInstance().getString(R.string.alert_control)
                )
                Log.d("Opcode_decoded", " Error Code (Enabled/Disabled): $errorCodeReceivedStatus")
            } else if (dataPacketByteArray != null && opcodeByte == MOOD_LAMP_INFO) {
                // Byte 1 holds driving lock, lamp status, lamp error and saving status in bits 0
                // to 3. Bytes 2 and 4 are the colour and glow values. Bytes 3 and 5 share a
                // layout: bit 0 error, bit 1 music plus and bits 2 to 4 brightness (0 to 7).
                val moodlampByteArray1 = getBinary(dataPacketByteArray[1])

                moodDrivingLock = moodlampByteArray1[7]
                moodLampStatus = moodlampByteArray1[6]
                moodLampError = moodlampByteArray1[5]
                moodSavingStatus = moodlampByteArray1[4]
                moodColorStatus = (dataPacketByteArray[2]).toInt()
                val moodlampByteArray2 = getBinary(dataPacketByteArray[3])
                moodColorError = moodlampByteArray2[7]
                moodColorMusicPlus = moodlampByteArray2[6]
                moodColorBrightness = moodlampByteArray2[5] * 1 + moodlampByteArray2[4] * 2 + moodlampByteArray2[3] * 4
                moodGlowStatus = (dataPacketByteArray[4]).toInt()
                val moodlampByteArray3 = getBinary(dataPacketByteArray[5])
                moodGlowError = moodlampByteArray3[7]
                moodGlowMusicPlus = moodlampByteArray3[6]
                moodGlowBrightness = moodlampByteArray3[5] * 1 + moodlampByteArray3[4] * 2 + moodlampByteArray3[3] * 4
                Log.d(
                    "Opcode_decoded",
                    " Mood lamp (Enabled/Disabled): " + moodLampStatus + " lock " + moodDrivingLock + " error:" + moodLampError + " ....color : " + moodColorStatus + " err:" + moodColorError + " m+: " + moodColorMusicPlus + "  bright " + moodColorBrightness + " ......Glow : " + moodGlowStatus + " err:" + moodGlowError + " m+: " + moodGlowMusicPlus + "   bright " + moodGlowBrightness
                )
            } else if (dataPacketByteArray != null && opcodeByte == SMART_PURE_AIR_INFO) {
                // Issue flags sit in bits 0 to 5 of byte 1 and status flags in bits 0 to 4 of byte
                // 2; fan speed and clean come from bytes 3 and 4 as signed values.
                val airpurifierByteArray1 = getBinary(dataPacketByteArray[1])
                smartPureAirIssueArm = airpurifierByteArray1[7]
                smartPureAirIssueFilter = airpurifierByteArray1[6]
                smartPureAirIssueTemp = airpurifierByteArray1[5]
                smartPureAirIssueDust = airpurifierByteArray1[4]
                smartPureAirIssueFan = airpurifierByteArray1[3]
                smartPureAirIssueConnection = airpurifierByteArray1[2]
                val airpurifierByteArray2 = getBinary(dataPacketByteArray[2])
                smartPureAirStatusPurifier =  airpurifierByteArray2[7]
                smartPureAirStatusRear =  airpurifierByteArray2[6]
                smartPureAirStatusAuto =  airpurifierByteArray2[5]
                smartPureAirStatusDiffuser =  airpurifierByteArray2[4]
                smartPureAirStatusFilter =  airpurifierByteArray2[3]
                smartPureAirFanSpeed = dataPacketByteArray[3].toInt()
                smartPureAirClean = dataPacketByteArray[4].toInt()
                // Unsigned big-endian 16-bit value, so bytes 0x01 and 0x2C give 300.
                smartPureAirStatusQuality = (dataPacketByteArray[5].toInt() and 0xFF) shl 8 or (dataPacketByteArray[6].toInt() and 0xFF)

                Log.d(
                    "Opcode_decoded",
                    " Smart pure Air(Enabled/Disabled): " + smartPureAirStatusPurifier + " Rear " + smartPureAirStatusRear+"  Auto:" + smartPureAirStatusAuto + " Diffuser : " + smartPureAirStatusDiffuser + " Filter:" + smartPureAirStatusFilter + " .... Speed: " + smartPureAirFanSpeed + "  clean " + smartPureAirClean + " Air Quality " + smartPureAirStatusQuality + " ......Issue arm : " + smartPureAirIssueArm + "  Issue filter:" + smartPureAirIssueFilter + "  Issue Temp: " + smartPureAirIssueTemp + "   Issue dust " + smartPureAirIssueDust +" Issue Fan "+smartPureAirIssueFan +" Issue Conn "+smartPureAirIssueConnection
                )
            } else if (dataPacketByteArray != null && opcodeByte == QUIET_MODE_INFO) {
                quietModeStatus = dataPacketByteArray[1].toInt()
                // A value of 1 shows the quiet-mode alert toast.
                if(quietModeStatus==1)
                CommonTasksActivity.showToast(
                    KiaApplicationClass.getInstance(),
                    KiaApplicationClass.getInstance().getString(R.string.alert_quiet)
                )
                Log.d("Opcode_decoded", " Quiet mode (Enabled/Disabled): $quietModeStatus")

            } else {
                // An unknown opcode changes no field.
                Log.d("Opcode_decoded", " Extra curricular value: ")
            }
        } catch (e: Exception) {
            // Nothing is rethrown, so callers never see a decoding failure.
            e.printStackTrace()
        }
    }

    // Cuts the array after the last byte that is followed by eight zero bytes.
    private fun getExactByteArray(receivedByteArraywithZeroes: ByteArray): ByteArray {
        // Only positions with at least eight bytes after them are tested. dataFlag counts loop
        // passes, so the result keeps bytes 0 through the matching index, or the whole array if no
        // run is found. An all-zero buffer therefore yields one zero byte. Text ending within the
        // last eight positions keeps its trailing zeros, and a run of eight zeros inside the data
        // cuts the text there.
        var i = 0
        var dataFlag = 0
        while (i <= receivedByteArraywithZeroes.size - 1) {
            dataFlag += 1
            // Setting i to the size ends the loop after the increment below.
            if (i + 8 < receivedByteArraywithZeroes.size) if (receivedByteArraywithZeroes[i + 1] == 0.toByte() && receivedByteArraywithZeroes[i + 2] == 0.toByte() && receivedByteArraywithZeroes[i + 3] == 0.toByte() && receivedByteArraywithZeroes[i + 4] == 0.toByte() && receivedByteArraywithZeroes[i + 5] == 0.toByte() && receivedByteArraywithZeroes[i + 6] == 0.toByte() && receivedByteArraywithZeroes[i + 7] == 0.toByte() && receivedByteArraywithZeroes[i + 8] == 0.toByte()) i =
                receivedByteArraywithZeroes.size
            i += 1
        }
        val byteArrayExact = ByteArray(dataFlag)
        System.arraycopy(receivedByteArraywithZeroes, 0, byteArrayExact, 0, dataFlag)
        return byteArrayExact
    }

    /**
     * Returns true for an empty array as well.
     */
    private fun allzero(b: ByteArray): Boolean {
        for (element in b) if (element != 0.toByte()) return false
        return true
    }

    // Bits of the byte, most significant bit at index 0.
    private fun getBinary(b: Byte): IntArray {
        // Each pass reads only the current lowest bit, so the arithmetic right shift still yields
        // the eight original bits for negative bytes; 0x05 gives [0,0,0,0,0,1,0,1].
        var b = b
        val binaryByteArray = IntArray(8)
        for (i in 7 downTo 0) {
            binaryByteArray[i] = b.toInt() and 1
            b = (b.toInt() shr 1).toByte()
        }
        return binaryByteArray
    }


    enum class AudioMode {
        MEDIA_MODE, RADIO_MODE
    }
    /**
     * The value each source carries is not read in this class; decoding maps received codes to
     * entries by name.
     */
    enum class AudioSource(val value: Int) {
        USB(2), IPOD(4), MY_MUSIC(7), BT_AUDIO(1), AUX(3), BT_AUDIO2(5), USB_VIDEO(6), VOICE_MEMO(12),AM(8),FM_FM1(10),FM2(11),DRM(9);

    }
/**
 * Maps 0 to 5 to named platforms; any other value, negative bytes included, becomes RESERVED. It
 * runs in the system branch before any later packet reads audioPlatform.
 */
private fun getSystemPlatformDetails() {
    when (systemReceivedPlatformStatus) {
        0 -> audioPlatform = InfotainmentPlatform.ECO
        1 -> audioPlatform = InfotainmentPlatform.GEN
        2 -> audioPlatform = InfotainmentPlatform.AV
        3 -> audioPlatform = InfotainmentPlatform.VALUE
        4 -> audioPlatform = InfotainmentPlatform.DISPLAY
        5 -> audioPlatform = InfotainmentPlatform.OEM
        else -> audioPlatform = InfotainmentPlatform.RESERVED
    }
}

    enum class InfotainmentPlatform {
        ECO, GEN, AV, VALUE, DISPLAY, OEM, RESERVED
    }
}
