/*
 * Drives the media screen, using the shared receivedData state: it shows or hides the source
 * buttons from the support flags, sends a source-select packet when a source button is tapped, and
 * redraws the playback controls whenever it refreshes. onCreate builds the views, stores this
 * instance in the companion so refreshData can be called from outside, and sends every click to
 * onClick. onResume and refreshData redraw the screen from receivedData. Each source button writes
 * into indices 5 and 6 of the inherited dataPacketSentByte. It then writes the whole array over
 * the established connection.
 */
package kia.india.kiauvolite.activities

import android.os.Bundle
import android.view.View

import kia.india.kiauvolite.Constants.Companion.BTMUSIC2
import kia.india.kiauvolite.Constants.Companion.BT_MUSIC
import kia.india.kiauvolite.Constants.Companion.BT_MUSIC2_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.BT_MUSIC_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.SOURCE_SELECT
import kia.india.kiauvolite.Constants.Companion.USB
import kia.india.kiauvolite.Constants.Companion.USBVIDEO
import kia.india.kiauvolite.Constants.Companion.USB_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.USB_VIDEO_MODE_RECEIVED
import kia.india.kiauvolite.Constants.Companion.receivedData
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData
import kia.india.kiauvolite.RefreshListener

import kotlinx.android.synthetic.main.activity_media.*

class MediaActivity : CommonTasksActivity(), View.OnClickListener, RefreshListener {

    companion object{
        /**
         * Set in onCreate, so reading it before any instance is created throws
         * UninitializedPropertyAccessException; each new instance replaces the one stored before
         * it.
         */
        lateinit var mediaRefreshInterfaceImplement: RefreshListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs only at creation, so support flags that change later do not change which buttons
        // are visible until the activity is created again.
        loadMediaButtons()
        mediaRefreshInterfaceImplement = this

        // onClick calls super.onClick first for every click, so buttons this class does not match
        // are left to the base class.
        powerButton.setOnClickListener(this)
        powerButton.setOnLongClickListener(this)
        muteButton.setOnClickListener(this)
        VolumeSeekBar.setOnSeekBarChangeListener(this)

        volumeUp.setOnClickListener(this)
        volumeDown.setOnClickListener(this)

        media_playpause_imbt.setOnClickListener (this)
        media_prev_imbt.setOnClickListener (this)
        media_next_imbt.setOnClickListener (this)


        shuffleButton.setOnClickListener(this)
        repeatButton.setOnClickListener(this)
        btAudioButton.setOnClickListener(this)
        btAudio2Button.setOnClickListener(this)
        usbButton.setOnClickListener(this)
        usbVideoButton.setOnClickListener(this)

        // Uses !! and not ?. as elsewhere, so a null receivedData at creation throws here.
        VolumeSeekBar.max = receivedData!!.volumeReceivedMaxStatus

    }

    private fun loadMediaButtons(){
        // With ?. the comparison is false when receivedData is null, so every support-gated button
        // is hidden in that case.
        if (receivedData?.mediaSupportReceivedBTAudioStatus==1){
            btAudioButton.visibility = View.VISIBLE
        } else{
            btAudioButton.visibility = View.GONE
        }
        // The second Bluetooth flag changes two things: the first button's label (the "1" variant
        // when two sources exist) and whether the second button and its spacer are visible.
        if (receivedData?.mediaSupportReceivedBTAudio2Status==1) {
            btAudioText.text = getString(R.string.media_bluetoothAudio1_2Line)
        } else{
            btAudioText.text = getString(R.string.media_bluetoothAudio_2Line)
        }
        if (receivedData?.mediaSupportReceivedBTAudio2Status==1) {
            btAudio2Button.visibility = View.VISIBLE
            btAudio2Space.visibility = View.VISIBLE
        } else{
            btAudio2Button.visibility = View.GONE
            btAudio2Space.visibility = View.GONE
        }
        if (receivedData?.mediaSupportReceivedUSBStatus==1) usbButton.visibility = View.VISIBLE
        else usbButton.visibility = View.GONE
        // USB video is gated by the platform being AV rather than by a support flag; the spacer
        // follows the same test.
        usbVideoButton.visibility = if(receivedData?.audioPlatform == ReceivedData.InfotainmentPlatform.AV) View.VISIBLE else View.GONE
        usbVideoSpace.visibility = if(receivedData?.audioPlatform == ReceivedData.InfotainmentPlatform.AV) View.VISIBLE else View.GONE
    }
    override fun onClick(v: View?){
        super.onClick(v)
        // Only the four source buttons are handled. A packet is sent only when that source reports
        // availability 1 and is not already the current source. For example, USB with availability
        // 1 while the current source equals USB_MODE_RECEIVED sends nothing.
        when (v?.id) {
            R.id.btAudioButton ->
                if (receivedData?.mediaAvailabilityReceivedBTAudioStatus == 1 && receivedData?.currentPlayingSourceReceivedStatus != BT_MUSIC_MODE_RECEIVED) {
                    // Only bytes 5 and 6 are overwritten, so the other bytes of the shared array
                    // keep whatever they held before. The ?. on mEstablishedConnection means
                    // nothing is sent, and no error is raised, when there is no connection.
                    dataPacketSentByte[5] = SOURCE_SELECT
                    dataPacketSentByte[6] = BT_MUSIC
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
                }
            R.id.btAudio2Button ->
                if (receivedData?.mediaAvailabilityReceivedBTAudio2Status == 1 && receivedData?.currentPlayingSourceReceivedStatus != BT_MUSIC2_MODE_RECEIVED) {
                    dataPacketSentByte[5] = SOURCE_SELECT
                    dataPacketSentByte[6] = BTMUSIC2
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
                }
            R.id.usbButton ->
                if (receivedData?.mediaAvailabilityReceivedUSBStatus == 1 && receivedData?.currentPlayingSourceReceivedStatus != USB_MODE_RECEIVED) {
                    dataPacketSentByte[5] = SOURCE_SELECT
                    dataPacketSentByte[6] = USB
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
                }
            R.id.usbVideoButton ->
                if (receivedData?.mediaAvailabilityReceivedUSBVideoStatus == 1 && receivedData?.currentPlayingSourceReceivedStatus != USB_VIDEO_MODE_RECEIVED) {
                    dataPacketSentByte[5] = SOURCE_SELECT
                    dataPacketSentByte[6] = USBVIDEO
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every resume, so the screen shows data that changed while the activity was
        // not in front.
        refreshData()
    }

    override fun refreshData(){
        commonTasksRefresh()
        commonUIUpdate()
        volumeBarUpdate()
        // The source that matches currentPlayMode gets the stroke outline and the others get the
        // filled shape. onClick decides instead from currentPlayingSourceReceivedStatus.
        btAudioButton.setBackgroundResource(if (receivedData?.currentPlayMode == ReceivedData.AudioSource.BT_AUDIO) R.drawable.shape_rect_red_stroke else R.drawable.shape_rect_red)
        btAudio2Button.setBackgroundResource(if (receivedData?.currentPlayMode == ReceivedData.AudioSource.BT_AUDIO2) R.drawable.shape_rect_red_stroke else R.drawable.shape_rect_red)
        usbButton.setBackgroundResource(if (receivedData?.currentPlayMode == ReceivedData.AudioSource.USB) R.drawable.shape_rect_red_stroke else R.drawable.shape_rect_red)
        usbVideoButton.setBackgroundResource(if (receivedData?.currentPlayMode == ReceivedData.AudioSource.USB_VIDEO) R.drawable.shape_rect_red_stroke else R.drawable.shape_rect_red)

        // An unavailable source is dimmed (icon alpha 125 of 255, text 0.5) but stays clickable,
        // and onClick then sends nothing for it.
        btAudioIcon.imageAlpha = if (receivedData?.mediaAvailabilityReceivedBTAudioStatus==1) 255 else 125
        btAudioText.alpha = if (receivedData?.mediaAvailabilityReceivedBTAudioStatus==1) 1.0F else 0.5F
        btAudio2Icon.imageAlpha = if (receivedData?.mediaAvailabilityReceivedBTAudio2Status==1) 255 else 125
        btAudio2Text.alpha = if (receivedData?.mediaAvailabilityReceivedBTAudio2Status==1) 1.0F else 0.5F
        usbIcon.imageAlpha = if (receivedData?.mediaAvailabilityReceivedUSBStatus==1) 255 else 125
        usbText.alpha = if (receivedData?.mediaAvailabilityReceivedUSBStatus==1) 1.0F else 0.5F
        usbVideoIcon.imageAlpha = if (receivedData?.mediaAvailabilityReceivedUSBVideoStatus==1) 255 else 125
        usbVideoText.alpha = if (receivedData?.mediaAvailabilityReceivedUSBVideoStatus==1) 1.0F else 0.5F

        // When mediaorradio is neither mode or receivedData is null, both panels are hidden.
        include_media.visibility = if(receivedData?.mediaorradio == ReceivedData.AudioMode.MEDIA_MODE) View.VISIBLE else View.GONE
        include_no_media.visibility = if(receivedData?.mediaorradio == ReceivedData.AudioMode.RADIO_MODE) View.VISIBLE else View.GONE

        if(receivedData?.mediaorradio == ReceivedData.AudioMode.MEDIA_MODE) {
            media_song_name_text.text = receivedData?.mediaReceivedStatusTitleMessage
            media_artist_name_text.text = receivedData?.mediaReceivedStatusArtistMessage
            // Play-pause status 1 shows the play icon; every other value shows pause.
            media_playpause_imbt.setImageResource(if (receivedData?.mediaPlayPauseStatus == 1) R.mipmap.ic_play else R.mipmap.ic_pause)
            repeatButton.setImageResource(
                when (receivedData?.mediaRepeatStatus) {
                    // Statuses 0 and 4 share the repeat-all icon, and 4 is told apart only by the
                    // dimming below. Status 5 passes resource id 0, which leaves the button with
                    // no image.
                    0 -> R.mipmap.repeat_all
                    1 -> R.mipmap.repeat_category
                    2 -> R.mipmap.repeat_folder
                    3 -> R.mipmap.repeat_one
                    4 -> R.mipmap.repeat_all
                    5 -> 0
                    else -> R.mipmap.repeat_all
                }
            )
            // Repeat status 4 only dims the button, while play-pause status 2 or 3 both dims and
            // disables it, as the next line shows.
            repeatButton.imageAlpha =
                if (receivedData?.mediaRepeatStatus == 4 || receivedData?.mediaPlayPauseStatus == 2 || receivedData?.mediaPlayPauseStatus == 3) 125 else 255
            repeatButton.isEnabled = (receivedData?.mediaPlayPauseStatus != 2 && receivedData?.mediaPlayPauseStatus != 3)
            shuffleButton.setImageResource(
                when (receivedData?.mediaShuffleStatus) {
                    // Status 3 reuses the shuffle-all icon and is marked only by dimming; status 4
                    // passes resource id 0, which leaves no image.
                    0 -> R.mipmap.shuffle_all
                    1 -> R.mipmap.shuffle_category
                    2 -> R.mipmap.shuffle_folder
                    3 -> R.mipmap.shuffle_all
                    4 -> 0
                    else -> R.mipmap.shuffle_all
                }
            )
            // Dims on shuffle status 3 or play-pause status 2 or 3; unlike repeat, the shuffle
            // button is never disabled here.
            shuffleButton.imageAlpha =
                if (receivedData?.mediaShuffleStatus == 3 || receivedData?.mediaPlayPauseStatus == 2 || receivedData?.mediaPlayPauseStatus == 3) 125 else 255
        }
    }
}
