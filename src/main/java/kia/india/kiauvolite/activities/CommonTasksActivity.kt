/*
 * Base activity that turns the shared media and radio buttons and the volume seek bar into 10-byte
 * command packets written to the established connection. It also mirrors received head-unit status
 * back onto the screen. One packet buffer is framed once in onCreate and then reused: each handler
 * overwrites the command bytes and writes the whole array. Gated commands go through
 * checkInfotainmentPowerOn, which turns a refusal into a toast from the shared companion helper.
 * commonTasksRefresh handles incoming status: it may close the resumed screen, shows or clears a
 * non-cancelable priority dialog, swaps the mute and power icons, and copies the play mode into
 * the packet.
 */
package kia.india.kiauvolite.activities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData
import kia.india.kiauvolite.customUI.CustomSeekBar
import kia.india.kiauvolite.customUI.CustomTextView
import kia.india.kiauvolite.utils.AppDebug

/**
 * Open so concrete screens can extend it. Those screens must contain the view ids looked up here
 * (volumeLevel, VolumeSeekBar, muteButton, powerButton) before calling the methods that use them.
 */
open class CommonTasksActivity : AppCompatActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    /**
     * Last progress reported by onProgressChanged. onStopTrackingTouch sends this value, so the
     * packet carries the level where the drag ended.
     */
    private var volumeSeekBarProgress = 0
    /**
     * Reused for every send. Bytes 0 and 9 hold START and END from onCreate, byte 4 holds the play
     * mode after commonTasksRefresh, byte 5 the command group (0 or VOLUME) and byte 6 the value.
     * The whole array is written each time, so any byte a handler does not set keeps its previous
     * value.
     */
    var dataPacketSentByte = ByteArray(10)

    /**
     * Priority alert dialog reused by priorityUpdate for every alert kind; only its image and text
     * change.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var alertDialogView: View
    /**
     * Exit confirmation, opened from the back-key handler of alertDialog.
     */
    private lateinit var alertDialogButton : AlertDialog
    private lateinit var alertDialogButtonView : View

    companion object {
        /**
         * Shared by all instances, so a new message replaces the one already on screen, whichever
         * activity posted it.
         */
        private var toast: Toast? = null

        /**
         * When a toast already exists, it is cancelled and cleared, and the method calls itself
         * once, which then takes the create branch. While the app is in the background nothing is
         * shown and any pending toast is cancelled.
         */
        fun showToast(cont: Context, msg: String) {
            if (KiaApplicationClass.isAppForeground) {
                if (toast == null) {
                    toast = Toast(cont)
                    val view =
                        (cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                            R.layout.toast_layout,
                            null
                        )
                    view.findViewById<TextView>(R.id.toast_textView).text = msg
                    toast!!.view = view
                    toast!!.setGravity(Gravity.BOTTOM, 0, 220)
                    toast?.show()
                } else {
                    // Replace the toast currently shown with a fresh one
                    toast?.cancel()
                    toast = null
                    showToast(cont, msg)
                }
            } else {
                toast?.cancel()
                toast = null
            }
        }
    }

    /**
     * Only updates the stored value and the label; no packet is sent here. A drag that passes many
     * values therefore produces a single send when it ends.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        volumeSeekBarProgress = progress
        findViewById<CustomTextView>(R.id.volumeLevel).text = volumeSeekBarProgress.toString()
        Log.d("seekbar", "text changed to $volumeSeekBarProgress ")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Sends one VOLUME packet when the drag ends. toByte keeps the low eight bits, so progress 12
     * puts 12 in byte 6.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        dataPacketSentByte[5] = Constants.VOLUME
        dataPacketSentByte[8] = 255.toByte()
        dataPacketSentByte[7] = 255.toByte()
        dataPacketSentByte[6] = volumeSeekBarProgress.toByte()
        // When mEstablishedConnection is null the write is skipped without any message to the
        // user.
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
            dataPacketSentByte
        )
    }

    /**
     * Byte 5 is zeroed first so a previous volume command does not leave the VOLUME group set; the
     * volume branches set it again. A null or unlisted view sends nothing.
     */
    override fun onClick(v: View?) {
        dataPacketSentByte[5] = 0
        when (v?.id) {
            R.id.next_thumb, R.id.media_next_imbt, R.id.radio_next_imbt -> {
                dataPacketSentByte[6] = Constants.SEEK_UP
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            R.id.previous_thumb, R.id.media_prev_imbt, R.id.radio_prev_imbt -> {
                dataPacketSentByte[6] = Constants.SEEK_DOWN
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            // A short press sends POWER on one infotainment platform and AV on any other,
            // including when receivedData is null. It is sent only if checkInfotainmentPowerOn
            // passes.
            R.id.powerButton -> {
                if (checkInfotainmentPowerOn(v!!)) {
                  dataPacketSentByte[6] = if (Constants.receivedData?.audioPlatform == ReceivedData.InfotainmentPlatform.VALUE) Constants.POWER else Constants.AV
                  KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                      dataPacketSentByte
                  )
             }

            }
            R.id.repeatButton -> {
                dataPacketSentByte[6] = Constants.REPEAT
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            R.id.shuffleButton -> {
                dataPacketSentByte[6] = Constants.SHUFFLE
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            R.id.radio_scan_button, R.id.radio_drm_scan_button -> {
                dataPacketSentByte[6] = Constants.SCAN
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            R.id.muteButton -> {
                if (checkInfotainmentPowerOn(v!!)) {
                    dataPacketSentByte[6] = Constants.MUTE
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                        dataPacketSentByte
                    )
                }
            }
            // With receivedData null the mode check is true, so PLAY_PAUSE is sent.
            R.id.play_pause_imbt, R.id.media_playpause_imbt -> {
                // Outside radio mode play/pause sends 4. In radio mode it sends 9, the same value as
                // the scan buttons.
                dataPacketSentByte[6] =
                    if (Constants.receivedData?.mediaorradio != ReceivedData.AudioMode.RADIO_MODE) Constants.PLAY_PAUSE else Constants.SCAN
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            // Sends the received level plus one, not a locally counted value. For example, level
            // 10 with max 30 sends 11, and at the max nothing is sent. receivedData must be
            // non-null.
            R.id.volumeUp -> {
                if (Constants.receivedData!!.volumeReceivedLevelStatus < Constants.receivedData!!.volumeReceivedMaxStatus) {
                    dataPacketSentByte[5] = Constants.VOLUME
                    dataPacketSentByte[6] = (Constants.receivedData!!.volumeReceivedLevelStatus + 1).toByte()
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                        dataPacketSentByte
                    )
                }
            }
            // Level 0 sends nothing; level 5 sends 4. Unlike mute and power, the volume buttons do
            // not go through checkInfotainmentPowerOn.
            R.id.volumeDown -> {
                if (Constants.receivedData!!.volumeReceivedLevelStatus > 0) {
                    dataPacketSentByte[5] = Constants.VOLUME
                    dataPacketSentByte[6] = (Constants.receivedData!!.volumeReceivedLevelStatus - 1).toByte()
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                        dataPacketSentByte
                    )
                }
            }
        }
    }

    /**
     * Only the power button is handled. A long press that passes the checks sends POWER regardless
     * of platform and returns true to mark the event consumed. Any other view, or a failed check,
     * returns false.
     */
    override fun onLongClick(v: View?): Boolean {
        dataPacketSentByte[5] = 0
        val id = v?.id
        var returnState = false
        when (id) {
            R.id.powerButton -> {
                if (checkInfotainmentPowerOn(v!!)) {
                    dataPacketSentByte[6] = Constants.POWER
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                        dataPacketSentByte
                    )
                    returnState = true
                }
            }
        }
        return returnState

    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false: no connection,
     * then ACC off, then remote lock, then power off. The power-off check is skipped for the power
     * button so that it can switch the unit on. If receivedData is null, every ?. comparison is
     * false, so only the connection check can fail.
     */
    fun checkInfotainmentPowerOn(v: View): Boolean {
        if (!KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
            showToast(applicationContext, getString(R.string.alert_connection))
        } else if (Constants.receivedData?.priorityReceivedACCStatus == 0) {
            showToast(applicationContext, getString(R.string.alert_acc))
        } else if (Constants.receivedData?.remoteControlLockReceivedStatus == 1) {
            showToast(applicationContext, getString(R.string.alert_lock))
        } else if (Constants.receivedData?.powerReceivedStatus == 0 && v.id != R.id.powerButton) {
            showToast(applicationContext, getString(R.string.alert_power))
        } else {
            return true
        }
        return false
    }

    /**
     * Frames the packet before any handler can send, then builds both dialogs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataPacketSentByte[0] = Constants.START
        dataPacketSentByte[1] = 0x00
        dataPacketSentByte[2] = 0x00
        dataPacketSentByte[3] = 0x05
        dataPacketSentByte[4] = 0x00
        dataPacketSentByte[9] = Constants.END
        alertDialogView = layoutInflater.inflate(R.layout.alert_dialog, null)
        alertDialogView.findViewById<TextView>(R.id.alertText2).maxLines = 2
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setView(alertDialogView)
        alertDialog.setCancelable(false)
        // Returns true for every key code, so all keys are consumed while the priority dialog is
        // up. Back opens the exit confirmation instead of closing this non-cancelable dialog, and
        // the button listeners are reattached on each press. alertDialogButtonView and
        // alertDialogButton are only assigned further down in onCreate; this works because key
        // events only arrive after onCreate has finished.
        alertDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialogButtonView.findViewById<TextView>(R.id.alertText)?.text = getString(R.string.alert_exit)
                    alertDialogButtonView.findViewById<TextView>(R.id.yesButton)?.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            alertDialogButton.dismiss()
                            // Cancels the connection before closing this activity and every
                            // activity below it in the task.
                            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.cancel()
                            finish()
                            finishAffinity()
                        }
                    })
                    alertDialogButtonView.findViewById<TextView>(R.id.noButton)?.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            alertDialogButton.dismiss()

                        }
                    })
                    alertDialogButton.show()
                }
                return true
            }

        })

        alertDialogButtonView = layoutInflater.inflate(R.layout.alert_dialog_buttons, null)
        alertDialogButton = AlertDialog.Builder(this).create()
        alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons).maxLines = 2
        alertDialogButton.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialogButton.setView(alertDialogButtonView)

    }

    /**
     * Pushes the received level into the seek bar. Requires receivedData to be non-null and a
     * VolumeSeekBar in the current layout.
     */
    fun volumeBarUpdate() {
        Log.d("volume1", Constants.receivedData!!.volumeReceivedLevelStatus.toString())
        findViewById<CustomSeekBar>(R.id.VolumeSeekBar).progress = Constants.receivedData!!.volumeReceivedLevelStatus
    }

    /**
     * Any status other than 1, including a null receivedData, shows the off icons.
     */
    fun commonUIUpdate() {
        if (Constants.receivedData?.volumeReceivedMuteStatus == 1) {
            findViewById<ImageButton>(R.id.muteButton).setImageResource(R.mipmap.ic_mute)
        } else {
            findViewById<ImageButton>(R.id.muteButton).setImageResource(R.mipmap.ic_mute_off)
        }
        if (Constants.receivedData?.powerReceivedStatus == 1) {
           findViewById<ImageButton>(R.id.powerButton).setImageResource(R.mipmap.ic_poweron)
        } else {
            findViewById<ImageButton>(R.id.powerButton).setImageResource(R.mipmap.ic_poweroff)
        }
    }

    /**
     * Order matters: powerUpdate may finish the resumed screen before the dialog and icons are
     * updated. Byte 4 is refreshed here, so later packets carry the latest play mode. When
     * disconnected, only the priority dialog is closed.
     */
    fun commonTasksRefresh() {
        if (KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
            powerUpdate()
            priorityUpdate()
            commonUIUpdate()
            dataPacketSentByte[4] = Constants.receivedData!!.currentPlayMode.value.toByte()
        } else {
            if (alertDialog.isShowing)
                alertDialog.dismiss()
        }
    }

    /**
     * The dialog is dismissed only when none of the six flags is set, and the first check needs
     * receivedData non-null. Each set flag then rewrites the same dialog in turn. Call, USB and
     * delete yield to the flags above them with a toast, but long press and connectivity always
     * overwrite, so the last set flag's text wins. For example, RVC and call both 1 show the
     * reverse alert plus the call toast, while RVC and connectivity both 1 end on the connectivity
     * text.
     */
    private fun priorityUpdate() {
        if (Constants.receivedData!!.mediaAvailabilityReceivedUSBStatus == 2 ||
            Constants.receivedData!!.priorityReceivedRVCStatus == 1 ||
            Constants.receivedData!!.priorityReceivedCallStatus == 1 ||
            Constants.receivedData!!.priorityReceivedDeleteStatus == 1 ||
            Constants.receivedData!!.priorityReceivedLongPressStatus == 1 ||
            Constants.receivedData!!.priorityReceivedConnectivityStatus == 1
        ) {
        } else {
            if (alertDialog.isShowing)
                alertDialog.dismiss()
        }
        if (Constants.receivedData?.priorityReceivedRVCStatus == 1) {
            alertDialogView.findViewById<ImageView>(R.id.alertImage)
                .setImageResource(R.mipmap.alert_icon_reverse_camera)
            alertDialogView.findViewById<TextView>(R.id.alertText).setText(R.string.reverse_alert)
            alertDialog.show()
        }
        if (Constants.receivedData?.priorityReceivedCallStatus == 1) {
            if (Constants.receivedData?.priorityReceivedRVCStatus == 1) {
                AppDebug.showToast(this, getString(R.string.call_toast))
            } else {
                alertDialogView.findViewById<ImageView>(R.id.alertImage)
                    .setImageResource(R.mipmap.alert_icon_call)
                alertDialogView.findViewById<TextView>(R.id.alertText).setText(R.string.call_alert)
                alertDialog.show()
            }
        }
        if (Constants.receivedData?.mediaAvailabilityReceivedUSBStatus == 2) {
            if (Constants.receivedData?.priorityReceivedRVCStatus == 1 || Constants.receivedData?.priorityReceivedCallStatus == 1) {
                AppDebug.showToast(this, getString(R.string.usb_loading_toast))
            } else {
                alertDialogView.findViewById<ImageView>(R.id.alertImage)
                    .setImageResource(R.mipmap.alert_icon_aux)
                alertDialogView.findViewById<TextView>(R.id.alertText)
                    .setText(R.string.usb_loading_alert)
                    alertDialog.show()
            }
        }
        if (Constants.receivedData?.priorityReceivedDeleteStatus == 1) {
            if (Constants.receivedData?.priorityReceivedRVCStatus == 1 || Constants.receivedData?.priorityReceivedCallStatus == 1 || Constants.receivedData?.mediaAvailabilityReceivedUSBStatus == 2) {
                AppDebug.showToast(this, getString(R.string.delete_toast))
            } else {
                alertDialogView.findViewById<ImageView>(R.id.alertImage)
                    .setImageResource(R.mipmap.alert_icon_aux)
                alertDialogView.findViewById<TextView>(R.id.alertText)
                    .setText(R.string.delete_alert)
                alertDialog.show()
            }
        }
        if (Constants.receivedData?.priorityReceivedLongPressStatus == 1) {
            alertDialogView.findViewById<ImageView>(R.id.alertImage)
                .setImageResource(R.mipmap.alert_icon_aux)
            alertDialogView.findViewById<TextView>(R.id.alertText)
                .setText(R.string.longPress_alert)
                alertDialog.show()
        }
        if (Constants.receivedData?.priorityReceivedConnectivityStatus == 1) {
            alertDialogView.findViewById<ImageView>(R.id.alertImage)
                .setImageResource(R.mipmap.alert_icon_aux)
            alertDialogView.findViewById<TextView>(R.id.alertText)
                .setText(R.string.connectivity_alert)
                alertDialog.show()
        }
    }

    /**
     * Up navigation closes only this activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * When power is off, ACC is off or the remote is locked, the resumed activity is closed unless
     * it is the home screen. The check compares localClassName, the class name relative to the app
     * package, so moving or renaming HomeActivity changes which screen is kept.
     */
    private fun powerUpdate() {
        if (Constants.receivedData?.powerReceivedStatus == 0 || (Constants.receivedData?.priorityReceivedACCStatus == 0) || (Constants.receivedData?.remoteControlLockReceivedStatus == 1)) {       //POWER
            if (KiaApplicationClass.resumedActivity?.localClassName != "activities.HomeActivity") {
                KiaApplicationClass.resumedActivity?.finish()
            }
        }
    }

}
