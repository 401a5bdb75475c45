/*
 * Drives the car radio screen: it shows a tab for each radio band that the received status
 * enables, lets the user tune with a seek bar, switch bands, scan and step through DRM services,
 * and mirrors the head unit's reported state back into the views. Every outgoing command reuses
 * the inherited dataPacketSentByte buffer, filling bytes 5 to 8 and writing it to the established
 * connection, so each sender sets all the bytes it relies on. Incoming state lives in the shared
 * receivedData object; refreshData reads it whenever it runs, from onResume or through the
 * RefreshListener this activity registers in its companion. Tabs are selected programmatically
 * with the tab listener detached so that syncing the UI never echoes a source change back.
 */
package kia.india.kiauvolite.activities

import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import com.google.android.material.tabs.TabLayout

import kia.india.kiauvolite.Constants.Companion.AM
import kia.india.kiauvolite.Constants.Companion.AM_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.DRM
import kia.india.kiauvolite.Constants.Companion.DRM_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.FM2
import kia.india.kiauvolite.Constants.Companion.FM2_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.FMFM1
import kia.india.kiauvolite.Constants.Companion.FM_FM1_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.SERVICES
import kia.india.kiauvolite.Constants.Companion.SOURCE_SELECT
import kia.india.kiauvolite.Constants.Companion.TUNE
import kia.india.kiauvolite.Constants.Companion.receivedData
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.KiaApplicationClass.Companion.opcode
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData.AudioMode
import kia.india.kiauvolite.ReceivedData.AudioSource
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView

import kotlinx.android.synthetic.main.activity_radio.*

class RadioActivity : CommonTasksActivity(), View.OnClickListener, RefreshListener {

    // FM values are hundredths of a MHz, so 8750 is shown as 87.5 and a step of 10 is 0.1 MHz; the
    // range spans (10800-8750)/10 = 205 seek bar steps.
    val fmStartFrequency= 8750
    private val fmEndFrequency= 10800
    val fmFrequencyStep= 10

    // AM values are shown as plain integers; (1602-531)/9 = 119 seek bar steps, an exact multiple
    // of the step.
    val amStartFrequency= 531
    private val amEndFrequency= 1602
    val amFrequencyStep= 9

    // DRM uses the same start and step as AM but stops at 1593, giving (1593-531)/9 = 118 steps.
    val drmStartFrequency= 531
    private val drmEndFrequency= 1593
    val drmFrequencyStep= 9

    // Frequency computed from the last seek bar move and sent on release; it keeps its previous
    // value when the playing source is none of the four radio modes.
    private var frequencyProgressFromSeekBar: Int = 0

    // Each tab stays null unless the matching system status flag equals 1, and the tab listener
    // compares the selected tab against these references.
    var fmFm1Tab: TabLayout.Tab? = null
    var fm2Tab: TabLayout.Tab? = null
    var amTab: TabLayout.Tab? = null
    var drmTab: TabLayout.Tab? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio)
        // Publishes this instance so code that only sees the companion can call refreshData on the
        // live screen.
        radioRefreshInterfaceImplement = this
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.radio)
        radioView()

        powerButton.setOnClickListener(this)
        powerButton.setOnLongClickListener(this)

        muteButton.setOnClickListener(this)
        radio_prev_imbt.setOnClickListener(this)
        radio_next_imbt.setOnClickListener(this)

        radio_scan_button.setOnClickListener(this)

        radio_drm_scan_button.setOnClickListener(this)
        radio_drm_service_button.setOnClickListener(this)

        VolumeSeekBar.setOnSeekBarChangeListener(this)

        volumeUp.setOnClickListener(this)
        volumeDown.setOnClickListener(this)

        // The volume bar range comes from the head unit's reported maximum; the non-null assertion
        // throws if no status has been received yet.
        VolumeSeekBar.max = receivedData!!.volumeReceivedMaxStatus

        if (receivedData?.systemReceivedFM1FMStatus == 1) {
            fmFm1Tab = radio_tabLayout.newTab()
            // The first FM tab is labelled FM1 only when an FM2 tab will also exist, otherwise
            // plain FM.
            fmFm1Tab!!.text = if (receivedData?.systemReceivedFM2Status == 1) getString(R.string.radio_fm1) else getString(R.string.radio_fm)
            radio_tabLayout.addTab(fmFm1Tab!!)
        }

        if (receivedData?.systemReceivedFM2Status == 1) {
            fm2Tab = radio_tabLayout.newTab()
            fm2Tab!!.text = getString(R.string.radio_fm2)
            radio_tabLayout.addTab(fm2Tab!!)
        }

        if (receivedData?.systemReceivedAMStatus == 1) {
            amTab = radio_tabLayout.newTab()
            amTab!!.text = getString(R.string.radio_am)
            radio_tabLayout.addTab(amTab!!)
        }

        if (receivedData?.systemReceivedDRMStatus == 1) {
            drmTab = radio_tabLayout.newTab()
            drmTab!!.text = getString(R.string.radio_drm)
            radio_tabLayout.addTab(drmTab!!)
        }

        // Attached after all tabs are added so the automatic selection of the first added tab does
        // not send a source-select packet.
        radio_tabLayout.addOnTabSelectedListener(tabSelectedListener)

        seekBarRadio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                when(receivedData?.currentPlayingSourceReceivedStatus) {

                    FM_FM1_MODE_RECEIVED -> {
                        // Progress maps linearly onto the band; for FM, progress 20 gives
                        // 20*10+8750 = 8950, shown as 89.5.
                        frequencyProgressFromSeekBar = progress*fmFrequencyStep + fmStartFrequency
                    }
                    FM2_MODE_RECEIVED -> {
                        frequencyProgressFromSeekBar = progress*fmFrequencyStep + fmStartFrequency
                    }
                    AM_MODE_RECEIVED -> {
                        // For AM, progress 10 gives 10*9+531 = 621.
                        frequencyProgressFromSeekBar = progress*amFrequencyStep + amStartFrequency
                    }
                    DRM_MODE_RECEIVED -> {
                        frequencyProgressFromSeekBar = progress*drmFrequencyStep + drmStartFrequency
                    }
                    else -> {}
                }
                // FM and FM2 are divided by 100 for display in MHz; AM and DRM show the raw
                // integer.
                radio_channel_value.text = if(receivedData?.currentPlayingSourceReceivedStatus == FM_FM1_MODE_RECEIVED || receivedData?.currentPlayingSourceReceivedStatus == FM2_MODE_RECEIVED) (frequencyProgressFromSeekBar.toFloat()/100).toString() else frequencyProgressFromSeekBar.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Tune packet: byte 5 is 0, byte 6 the TUNE command, bytes 7 and 8 the frequency
                // high byte first; 8950 is 0x22F6, so byte 7 is 0x22 and byte 8 is 0xF6.
                dataPacketSentByte[5] = 0
                dataPacketSentByte[6] = TUNE

                dataPacketSentByte[7] = (frequencyProgressFromSeekBar shr 8 and 0xFF).toByte()
                dataPacketSentByte[8] = (frequencyProgressFromSeekBar and 0xFF).toByte()

                // With no established connection the safe call skips the write and the tune
                // request is simply not sent.
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)

            }

        })
    }

    // Refreshes volume and state, then sets the channel text unconditionally, unlike refreshData,
    // which does so only when opcode equals 3.
    override fun onResume() {
        super.onResume()
        volumeBarUpdate()
        refreshData()
        when(receivedData?.radioReceivedScanPlayStatus) {
            1 -> {
                // Scan status 1 shows the scanning text and 2 the searching text; any other value
                // shows the frequency.
                radio_channel_value.text = getString(R.string.radio_scanning)
            }
            2 -> {
                radio_channel_value.text = getString(R.string.radio_searching)
            }
            else -> {
                radio_channel_value.text = if(receivedData?.currentPlayingSourceReceivedStatus == FM_FM1_MODE_RECEIVED || receivedData?.currentPlayingSourceReceivedStatus == FM2_MODE_RECEIVED) (receivedData!!.radioReceivedFrequencyValue.toFloat()/100).toString() else receivedData?.radioReceivedFrequencyValue.toString()
            }
        }
    }

    // Runs the shared refresh and UI update, then either greys out every radio control in media
    // mode or enables them and syncs the tab, seek bar and labels to the playing source.
    override fun refreshData() {
        commonTasksRefresh()
        commonUIUpdate()
        when(receivedData?.mediaorradio) {

            AudioMode.MEDIA_MODE -> {
                // In media mode the radio controls stay visible but dimmed and disabled, and the
                // station name is replaced by an alert.
                radio_frequency_background.imageAlpha = 125

                radio_prev_imbt.imageAlpha = 125
                radio_prev_imbt.isEnabled = false

                radio_next_imbt.imageAlpha = 125
                radio_next_imbt.isEnabled = false

                radio_scan_button.alpha = 0.5f
                radio_scan_button.isEnabled = false
                radio_scan_button.text = getText(R.string.radio_scan)

                radio_drm_scan_button.alpha = 0.5f
                radio_drm_scan_button.isEnabled = false
                radio_drm_scan_button.text = getText(R.string.radio_scan)

                radio_drm_service_button.alpha = 0.5f
                radio_drm_service_button.isEnabled = false

                radio_station_name.text = getText(R.string.radio_alert)
                radio_station_name.visibility = View.VISIBLE

                radio_channel_value.alpha = 0.5f

                drm_service_fraction.visibility = View.INVISIBLE

                seekBarRadio.isEnabled = false
                seekBarRadio.alpha = 0.5f
            }

            else -> {
                radio_frequency_background.imageAlpha = 255

                radio_prev_imbt.imageAlpha = 255
                radio_prev_imbt.isEnabled = true

                radio_next_imbt.imageAlpha = 255
                radio_next_imbt.isEnabled = true

                radio_scan_button.alpha = 1f
                radio_scan_button.isEnabled = true

                radio_drm_scan_button.alpha = 1f
                radio_drm_scan_button.isEnabled = true

                // The DRM service button is only usable when more than one service exists, since
                // cycling needs a second one.
                radio_drm_service_button.alpha = if(receivedData!!.radioReceivedDRMTotalServices > 1) 1F else 0.5F
                radio_drm_service_button.isEnabled = receivedData!!.radioReceivedDRMTotalServices > 1

                radio_channel_value.alpha = 1f

                seekBarRadio.isEnabled = true
                seekBarRadio.alpha = 1f
                when(receivedData?.currentPlayingSourceReceivedStatus) {

                    FM_FM1_MODE_RECEIVED -> {
                        radioView()
                        // Select the tab without sending a source change
                        radio_tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                        if(!fmFm1Tab!!.isSelected) {
                            fmFm1Tab?.select()
                        }
                        radio_tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        // The seek bar range is set only for a frequency inside the band; its
                        // position is moved only when opcode equals 3, so an out-of-range value
                        // leaves the previous bar untouched. For 8950 the progress is
                        // (8950-8750)/10 = 20.
                        if((fmStartFrequency..fmEndFrequency).contains(receivedData?.radioReceivedFrequencyValue)) {
                            seekBarRadio.max = (fmEndFrequency-fmStartFrequency)/fmFrequencyStep
                            if(opcode == 3) {
                                seekBarRadio.progress = (receivedData!!.radioReceivedFrequencyValue - fmStartFrequency)/ fmFrequencyStep

                            }
                        }
                    }

                    FM2_MODE_RECEIVED -> {
                        radioView()
                        // Select the tab without sending a source change
                        radio_tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                        if(!fm2Tab!!.isSelected) {
                            fm2Tab?.select()
                        }
                        radio_tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        if((fmStartFrequency..fmEndFrequency).contains(receivedData?.radioReceivedFrequencyValue)) {
                            seekBarRadio.max = (fmEndFrequency-fmStartFrequency)/fmFrequencyStep
                            if(opcode == 3) {
                                seekBarRadio.progress = (receivedData!!.radioReceivedFrequencyValue - fmStartFrequency)/ fmFrequencyStep

                            }
                        }
                    }

                    AM_MODE_RECEIVED -> {
                        radioView()
                        // Select the tab without sending a source change
                        radio_tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                        if(!amTab!!.isSelected) {
                            amTab?.select()
                        }
                        radio_tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        // AM example: 621 gives (621-531)/9 = 10.
                        if((amStartFrequency..amEndFrequency).contains(receivedData?.radioReceivedFrequencyValue)) {
                            seekBarRadio.max = (amEndFrequency-amStartFrequency)/amFrequencyStep
                            if(opcode == 3) {
                                seekBarRadio.progress = (receivedData!!.radioReceivedFrequencyValue - amStartFrequency)/ amFrequencyStep

                            }
                        }
                    }

                    // This branch skips radioView and instead swaps in the DRM scan and service
                    // buttons.
                    DRM_MODE_RECEIVED -> {
                        // Select the tab without sending a source change
                        radio_tabLayout.removeOnTabSelectedListener(tabSelectedListener)
                        if(!drmTab!!.isSelected) {
                            drmTab?.select()
                        }
                        radio_tabLayout.addOnTabSelectedListener(tabSelectedListener)
                        if((drmStartFrequency..drmEndFrequency).contains(receivedData?.radioReceivedFrequencyValue)) {
                            // DRM example: 1593 gives a max of (1593-531)/9 = 118.
                            seekBarRadio.max = (drmEndFrequency-drmStartFrequency)/drmFrequencyStep
                            if(opcode == 3) {
                                seekBarRadio.progress = (receivedData!!.radioReceivedFrequencyValue - drmStartFrequency)/ drmFrequencyStep

                            }
                        }
                        radio_scan_button.visibility = View.GONE
                        radio_drm_scan_button.visibility = View.VISIBLE
                        radio_drm_service_button.visibility = View.VISIBLE
                        radio_drm_service_button.isEnabled = receivedData!!.radioReceivedDRMTotalServices > 1

                        // The service fraction's visibility changes only when the signal strength
                        // is 1; for other strengths it keeps whatever state it had.
                        if(receivedData?.radioReceivedDRMSignalStrength == 1) {
                            drm_service_fraction.visibility = if(receivedData!!.radioReceivedDRMTotalServices >= 1) View.VISIBLE else View.GONE
                        }

                        if(drm_service_fraction.visibility == View.VISIBLE) {
                            // Formats the current service number and the total, for example 2 and
                            // 3, into the display string.
                            drm_service_fraction.text = getString(R.string.radio_drmServiceDisplay, receivedData?.radioReceivedDRMServiceNumber, receivedData?.radioReceivedDRMTotalServices)
                        }
                    }

                    else -> {}
                }


                // The channel text changes here only when opcode equals 3; otherwise it keeps its
                // last value.
                if(opcode == 3) {
                    when(receivedData?.radioReceivedScanPlayStatus) {
                        1 -> {
                            radio_channel_value.text = getString(R.string.radio_scanning)
                        }
                        2 -> {
                            radio_channel_value.text = getString(R.string.radio_searching)
                        }
                        else -> {
                            radio_channel_value.text = if(receivedData?.currentPlayingSourceReceivedStatus == FM_FM1_MODE_RECEIVED || receivedData?.currentPlayingSourceReceivedStatus == FM2_MODE_RECEIVED) (receivedData!!.radioReceivedFrequencyValue.toFloat()/100).toString() else receivedData?.radioReceivedFrequencyValue.toString()
                        }
                    }
                }

                // Scan status 1 or 3 means a scan is running, so both scan buttons offer to stop
                // it.
                if(receivedData?.radioReceivedScanPlayStatus == 1 || receivedData?.radioReceivedScanPlayStatus == 3) {
                    radio_scan_button.text = getString(R.string.radio_stopScan)
                    radio_drm_scan_button.text = getString(R.string.radio_stopScan)
                }
                else {
                    radio_scan_button.text = getString(R.string.radio_scan)
                    radio_drm_scan_button.text = getString(R.string.radio_scan)
                }
            }
        }
        // Runs after both branches and sets the final station name; in radio mode with DRM the
        // signal strength picks the text: 0 searching, 1 the station name, 2 no signal, anything
        // else a blank. Any mode other than radio mode shows the alert.
        radio_station_name.text = if(receivedData?.mediaorradio == AudioMode.RADIO_MODE) {
            if (receivedData?.currentPlayMode == AudioSource.DRM) {
                when(receivedData?.radioReceivedDRMSignalStrength) {
                    0 -> getString(R.string.radio_searching) + "..."
                    1 -> receivedData?.radioReceivedStationNameMessage
                    2 -> getString(R.string.radio_no_signal)
                    else -> " "
                }
            } else receivedData?.radioReceivedStationNameMessage
        }
        else getString(R.string.radio_alert)
    }

    // Resets to the non-DRM layout with only the normal scan button visible; called on create and
    // for the FM and AM sources.
    private fun radioView() {
        radio_drm_scan_button.visibility = View.GONE
        radio_drm_service_button.visibility = View.GONE
        drm_service_fraction.visibility = View.GONE
        radio_scan_button.visibility = View.VISIBLE
    }

    // Sends a source-select packet when the user picks a tab, with byte 5 as SOURCE_SELECT and
    // byte 6 as the band code, the reverse of the tune packet's byte order.
    private var tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A tab matching none of the four references leaves byte 6 with whatever value the
            // last packet put there.
            when(tab) {
                fmFm1Tab -> dataPacketSentByte[6] = FMFM1
                fm2Tab -> dataPacketSentByte[6] = FM2
                amTab -> dataPacketSentByte[6] = AM
                drmTab -> dataPacketSentByte[6] = DRM
            }
            dataPacketSentByte[5] = SOURCE_SELECT
            dataPacketSentByte[7] = 255.toByte() // Data[7], Data[8]: index 0xFFFF
            dataPacketSentByte[8] = 255.toByte()
            // Nothing is sent when there is no established connection.
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
        }

    }

    // The inherited handler runs first for the controls that all screens share; this override adds
    // only the DRM service button.
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id) {
            R.id.radio_drm_service_button -> {
                dataPacketSentByte[5] = 0
                dataPacketSentByte[6] = SERVICES
                // Requests the next DRM service and wraps to 1 after the last: service 2 of 3
                // requests 3, service 3 of 3 requests 1. Byte 8 is not set and keeps its previous
                // content.
                dataPacketSentByte[7] = if(receivedData!!.radioReceivedDRMServiceNumber < receivedData!!.radioReceivedDRMTotalServices) (receivedData!!.radioReceivedDRMServiceNumber+1).toByte() else 1.toByte()
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
            }

        }
    }

    companion object {
        /**
         * Set in onCreate to the activity so code that receives new head unit data can trigger
         * refreshData.
         */
        var radioRefreshInterfaceImplement: RefreshListener? = null
    }
}
