/*
 * Mirrors the vehicle's smart pure air purifier state, read from the shared receivedData, into
 * this screen, and sends control packets back over the established connection. onResume and the
 * RefreshListener hook both run refreshData. refreshData redraws the views, or closes the screen
 * when the ignition is off or the purifier reports a connection issue. Switch and button handlers
 * fill the shared dataPacketSentByte array and write the whole array. Byte 5 selects
 * SMART_PURE_AIR, byte 6 carries on/off and byte 7 carries a command code. A filter popup dialog
 * is built once in onCreate, then shown or dismissed by refreshData according to
 * smartPureAirStatusFilter.
 */
package kia.india.kiauvolite.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import kia.india.kiauvolite.Constants.Companion.SMART_PURE_AIR
import kia.india.kiauvolite.Constants.Companion.receivedData
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView

/**
 * The activity registers itself as the click listener, the checked-change listener and the refresh
 * target, so every view event and data refresh arrives at the methods below.
 */
class SmartPureAirActivity : CommonTasksActivity(),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    RefreshListener {
    companion object {
        /**
         * Set to this in onCreate, so it always points at the most recently created instance.
         * Reading it before any onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var smartPureAirRefreshInterfaceImplementListener: RefreshListener
    }

    /**
     * The inflated dialog layout is kept so that refreshData can rewrite its text and rebind its
     * yes/no handlers on each refresh.
     */
    private lateinit var alertDialogButtonView: View
    /**
     * Created once and reused, so refreshData only toggles it with show and dismiss instead of
     * building a new dialog per refresh.
     */
    private lateinit var alertDialogButton: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_pure_air)
        setSupportActionBar(findViewById(R.id.toolbar))

        /*
            ---------------- Variables initialization -------------------
         */
        smartPureAirRefreshInterfaceImplementListener = this

        /*
            ---------------- View item initialization ---------------------
         */
        findViewById<ImageButton>(R.id.powerButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.muteButton).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.pureSwitch).setOnCheckedChangeListener(this)
        findViewById<LinearLayout>(R.id.button_pureAuto).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.button_pureFan).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.button_pureRear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.button_pureFilter).setOnClickListener(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /*
            --------------- UI Initialization -----------------------------
         */
        alertDialogButtonView = layoutInflater.inflate(R.layout.alert_dialog_buttons, null)
        // Limits the popup message to two lines of text.
        alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons).maxLines = 2
        alertDialogButton =
            AlertDialog.Builder(this).create()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialogButton.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialogButton.setView(alertDialogButtonView)
        // Runs on every dismissal, whether from the back key, touching outside or refreshData's
        // own dismiss once the filter status clears. Each of these sends the close code, so the
        // vehicle side is told the popup is gone.
        alertDialogButton.setOnDismissListener {
            dataPacketSentByte[7] = 5 //Close filter popup return message
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                dataPacketSentByte
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Redrawing on each resume picks up data that changed while the screen was hidden.
        refreshData()
    }

    override fun refreshData() {
        commonTasksRefresh()
        //Refreshing application UI
        commonUIUpdate()
        // Both conditions must hold to draw the screen. If receivedData is null, both comparisons
        // are false and control falls to the else branch, which closes the screen.
        if (receivedData?.systemReceivedIgnitionStatus == 1 && receivedData?.smartPureAirIssueConnection == 0) {
            //Update the UI values
            findViewById<SwitchCompat>(R.id.pureSwitch).isChecked =
                receivedData!!.smartPureAirStatusPurifier == 1
            // With the purifier off, the screen shows only the off layout and message. The early
            // return also skips the filter popup handling further down.
            if (receivedData?.smartPureAirStatusPurifier == 0) {
                findViewById<LinearLayout>(R.id.smartOffLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.smartPureAirDisplay).visibility = View.GONE
                findViewById<HorizontalScrollView>(R.id.smartPureAirButtons).visibility = View.GONE
                findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_off)
                return
            } else {
                // Marks the device as on in the outgoing packet, so later button packets carry
                // byte 6 equal to 1 even if the switch was never touched.
                dataPacketSentByte[6] = 1 // Device set ON
                findViewById<HorizontalScrollView>(R.id.smartPureAirButtons).visibility =
                    View.VISIBLE
                //Change the ui icons based on the received values
                if (receivedData?.smartPureAirStatusAuto == 1)
                    findViewById<ImageView>(R.id.image_pureAuto).setImageResource(R.mipmap.air_ic_button_fan_auto_n)
                else
                    findViewById<ImageView>(R.id.image_pureAuto).setImageResource(R.mipmap.air_ic_button_fan_auto_d)
                if (receivedData?.smartPureAirStatusRear == 1)
                    findViewById<ImageView>(R.id.image_pureRear).setImageResource(R.mipmap.air_ic_button_rear_on)
                else
                    findViewById<ImageView>(R.id.image_pureRear).setImageResource(R.mipmap.air_ic_button_rear_off)
                // Any single issue flag hides the air display. The ifs below set the alert text in
                // turn, so the last matching flag wins. For example, with the arm and fan flags
                // both 1, the fan message is shown.
                if (receivedData?.smartPureAirStatusPurifier == 0 ||
                    receivedData?.smartPureAirIssueArm == 1 ||
                    receivedData?.smartPureAirIssueFilter == 1 ||
                    receivedData?.smartPureAirIssueTemp == 1 ||
                    receivedData?.smartPureAirIssueDust == 1 ||
                    receivedData?.smartPureAirIssueFan == 1
                ) {
                    findViewById<LinearLayout>(R.id.smartOffLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.smartPureAirDisplay).visibility = View.GONE
                    if (receivedData?.smartPureAirIssueArm == 1)
                        findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_arm)
                    if (receivedData?.smartPureAirIssueFilter == 1)
                        findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_filter)
                    if (receivedData?.smartPureAirIssueTemp == 1)
                        findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_temp)
                    if (receivedData?.smartPureAirIssueDust == 1)
                        findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_dust)
                    if (receivedData?.smartPureAirIssueFan == 1)
                        findViewById<CustomTextView>(R.id.smartPureAirAlert).setText(R.string.smartAirAlert_fan)
                    // Auto, fan and filter are disabled while an issue is reported. The rear
                    // button stays enabled.
                    findViewById<LinearLayout>(R.id.button_pureAuto).isEnabled = false
                    findViewById<LinearLayout>(R.id.button_pureFan).isEnabled = false
                    findViewById<LinearLayout>(R.id.button_pureFilter).isEnabled = false

                } else {
                    findViewById<LinearLayout>(R.id.smartOffLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.smartPureAirDisplay).visibility = View.VISIBLE
                    findViewById<CustomTextView>(R.id.smartAutoText).visibility =
                        if (receivedData?.smartPureAirStatusAuto == 1) View.VISIBLE else View.INVISIBLE
                    // The quality value is shown as its plain decimal text.
                    findViewById<CustomTextView>(R.id.airQuality).text =
                        receivedData?.smartPureAirStatusQuality.toString()
                    // Fan speeds 0 to 4 each pick their own step image. Any other value, including
                    // null, shows the highest step image.
                    when (receivedData?.smartPureAirFanSpeed) {
                        0 -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_00)
                        1 -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_01)
                        2 -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_02)
                        3 -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_03)
                        4 -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_04)
                        else -> findViewById<ImageView>(R.id.fanSpeedIndication).setImageResource(R.mipmap.air_ic_step_ani_04)
                    }
                    // Each clean level first dims all ten indicators, then lights the matching
                    // pair. For example, level 2 lights only pureYellow and pureYellow1. Any value
                    // outside 0 to 4 leaves every indicator dim.
                    when (receivedData?.smartPureAirClean) {
                        0 -> {
                            resetColors()
                            findViewById<ImageView>(R.id.pureGreen).setImageResource(R.mipmap.air_ic_aqi_gg_n)
                            findViewById<ImageView>(R.id.pureGreen1).setImageResource(R.mipmap.air_ic_aqi_gg_n)
                        }
                        1 -> {
                            resetColors()
                            findViewById<ImageView>(R.id.pureLightGreen).setImageResource(R.mipmap.air_ic_aqi_lgg_n)
                            findViewById<ImageView>(R.id.pureLightGreen1).setImageResource(R.mipmap.air_ic_aqi_lgg_n)
                        }
                        2 -> {
                            resetColors()
                            findViewById<ImageView>(R.id.pureYellow).setImageResource(R.mipmap.air_ic_aqi_yy_n)
                            findViewById<ImageView>(R.id.pureYellow1).setImageResource(R.mipmap.air_ic_aqi_yy_n)
                        }
                        3 -> {
                            resetColors()
                            findViewById<ImageView>(R.id.pureOrange).setImageResource(R.mipmap.air_ic_aqi_oo_n)
                            findViewById<ImageView>(R.id.pureOrange1).setImageResource(R.mipmap.air_ic_aqi_oo_n)
                        }
                        4 -> {
                            resetColors()
                            findViewById<ImageView>(R.id.pureRed).setImageResource(R.mipmap.air_ic_aqi_rr_n)
                            findViewById<ImageView>(R.id.pureRed1).setImageResource(R.mipmap.air_ic_aqi_rr_n)
                        }
                        else -> resetColors()
                    }
                    //Change the perfume indication based on the diffuser status
                    if (receivedData?.smartPureAirStatusDiffuser == 1)
                        findViewById<ImageView>(R.id.perfumeIndication).setImageResource(R.mipmap.air_ic_perfume_n)
                    else
                        findViewById<ImageView>(R.id.perfumeIndication).setImageResource(R.mipmap.air_ic_perfume_d)
                    // Re-enables the buttons that the issue branch disabled, since the same views
                    // persist across refreshes.
                    findViewById<LinearLayout>(R.id.button_pureAuto).isEnabled = true
                    findViewById<LinearLayout>(R.id.button_pureFan).isEnabled = true
                    findViewById<LinearLayout>(R.id.button_pureFilter).isEnabled = true
                }
            }
            //Ask the user about his intention over opening the alert dialog
            if (receivedData?.smartPureAirStatusFilter == 1) {
                // The safe call means a missing text view just skips setting the message.
                alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons)?.text =
                    getString(R.string.smartAirAlert_filterPopup)
                // Sets the feature selector here so that the yes/no packets below target
                // SMART_PURE_AIR, whatever byte 5 held before.
                dataPacketSentByte[5] = SMART_PURE_AIR
                // The handlers are rebound on every refresh in which the filter status is 1. Yes
                // sends code 4 without dismissing the dialog, so the popup stays until the status
                // clears or the user dismisses it.
                alertDialogButtonView.findViewById<TextView>(R.id.yesButton)
                    ?.setOnClickListener {
                        dataPacketSentByte[7] = 4 //Change Filter popup return message
                        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                            dataPacketSentByte
                        )
                    }
                alertDialogButtonView.findViewById<TextView>(R.id.noButton)
                    ?.setOnClickListener {
                        dataPacketSentByte[7] = 5 //Close filter popup return message
                        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                            dataPacketSentByte
                        )
                    }
                // Called on every refresh while the filter status stays 1, not only when it first
                // turns on.
                alertDialogButton.show()
            } else {
                // Dismissing only when showing avoids triggering the dismiss listener's close
                // packet on refreshes where no popup was up.
                if (alertDialogButton.isShowing)
                    alertDialogButton.dismiss()
            }
        } else {
            // The two checks are independent, so both toasts can appear when the ignition is off
            // and a connection issue is reported together.
            if (receivedData?.systemReceivedIgnitionStatus == 0) {
                showToast(this, getString(R.string.ensure_vehicle_is_on))
            }
            if (receivedData?.smartPureAirIssueConnection == 1) {
                showToast(this, getString(R.string.smartAirAlert_no_response))
            }
            // Finishes whichever activity KiaApplicationClass records as resumed, which is not
            // necessarily this one.
            KiaApplicationClass.resumedActivity?.finish()
        }
    }

    /**
     * Sets all ten air quality indicators, in both rows, to their dim variant. refreshData calls
     * this before lighting one pair.
     */
    private fun resetColors() {
        findViewById<ImageView>(R.id.pureGreen).setImageResource(R.mipmap.air_ic_aqi_gg_d)
        findViewById<ImageView>(R.id.pureLightGreen).setImageResource(R.mipmap.air_ic_aqi_lgg_d)
        findViewById<ImageView>(R.id.pureYellow).setImageResource(R.mipmap.air_ic_aqi_yy_d)
        findViewById<ImageView>(R.id.pureOrange).setImageResource(R.mipmap.air_ic_aqi_oo_d)
        findViewById<ImageView>(R.id.pureRed).setImageResource(R.mipmap.air_ic_aqi_rr_d)
        findViewById<ImageView>(R.id.pureGreen1).setImageResource(R.mipmap.air_ic_aqi_gg_d)
        findViewById<ImageView>(R.id.pureLightGreen1).setImageResource(R.mipmap.air_ic_aqi_lgg_d)
        findViewById<ImageView>(R.id.pureYellow1).setImageResource(R.mipmap.air_ic_aqi_yy_d)
        findViewById<ImageView>(R.id.pureOrange1).setImageResource(R.mipmap.air_ic_aqi_oo_d)
        findViewById<ImageView>(R.id.pureRed1).setImageResource(R.mipmap.air_ic_aqi_rr_d)
    }

    /**
     * Also fires when refreshData assigns isChecked from received data. Only a user touch leaves
     * the switch pressed, so the isPressed check stops a refresh from echoing a packet back. Byte
     * 5 is still updated in both cases.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        dataPacketSentByte[5] = SMART_PURE_AIR
        if (findViewById<SwitchCompat>(R.id.pureSwitch).isPressed) {
            if (isChecked) {
                dataPacketSentByte[6] = 1
            } else {
                dataPacketSentByte[6] = 0
            }
            //Send the packet over the established connection
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                dataPacketSentByte
            )
        }
    }

    /**
     * super.onClick runs first for every click. The power and mute buttons match no branch here,
     * so only the superclass acts on them, after byte 5 has already been set.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        dataPacketSentByte[5] = SMART_PURE_AIR
        // Byte 7 command codes used in this class are 0 auto, 1 fan, 2 rear and 3 filter, plus 4
        // and 5 from the filter popup. Byte 6 keeps whatever on/off value was last written.
        when (v?.id) {
            R.id.button_pureAuto -> {
                dataPacketSentByte[7] = 0 //Auto button
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            R.id.button_pureFan -> {
                dataPacketSentByte[7] = 1 //Fan button
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            // Rear can be sent even while an issue is reported, because refreshData never disables
            // this button.
            R.id.button_pureRear -> {
                dataPacketSentByte[7] = 2 //Rear button
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
            // Asks the vehicle side for the filter action. Whether a popup follows depends on a
            // later smartPureAirStatusFilter value reaching refreshData.
            R.id.button_pureFilter -> {
                dataPacketSentByte[7] = 3 //Filter button
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                    dataPacketSentByte
                )
            }
        }
    }
}
