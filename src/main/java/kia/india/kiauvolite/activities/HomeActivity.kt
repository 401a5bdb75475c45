/*
 * Runs the home screen of a remote control that talks to an infotainment unit over a shared
 * Bluetooth connection object. Taps on the tiles and buttons send mode packets or open other
 * screens. They are gated on the connection, power, ACC, lock and ignition flags held in
 * Constants.receivedData. The Bluetooth switch opens a panel listing bonded audio/video devices,
 * and picking one starts a connection. A picked device's address is taken from a list kept in step
 * with the displayed names. refreshData redraws the switch, tiles, labels, controls and volume
 * range from the same shared state, both on resume and whenever a caller uses the companion
 * reference. One reusable dialog serves both the exit prompt and the disconnect prompt, with its
 * button handlers rewired before each show.
 */
package kia.india.kiauvolite.activities

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomAdapter
import kia.india.kiauvolite.customUI.CustomSeekBar
import kia.india.kiauvolite.customUI.CustomTextView

class HomeActivity : CommonTasksActivity(), RefreshListener,
    NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, CustomAdapter.OnCustomItemClickListener {

    /**
     * Custom layout inflated once in onCreate; its message text and yes/no handlers are rewritten
     * each time the shared dialog is shown.
     */
    private lateinit var alertDialogButtonView: View
    private lateinit var alertDialogButton: AlertDialog

    companion object {
        /**
         * Set to the current instance in onCreate, so callers holding this RefreshListener can ask
         * the home screen to redraw; each new onCreate replaces the previous reference.
         */
        lateinit var homeRefreshInterfaceImplement: RefreshListener
    }

    private val myBTAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Parallel to pairedDevicesAddress: getBondedDevices appends to both in the same step, so
     * index i of one matches index i of the other.
     */
    private val pairedDevicesName = ArrayList<String>()
    private val pairedDevicesAddress = ArrayList<String>()

    /**
     * The adapter is built from pairedDevicesName, so adapterPosition indexes the matching
     * address. For example, if the bonded devices are a headset (audio/video) and a phone, only
     * the headset is listed, at position 0, and its address is at pairedDevicesAddress[0].
     */
    override fun onCustomItemClickListener(adapterPosition: Int) {
        findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility = View.INVISIBLE
        if (myBTAdapter.isEnabled) {
            // Hands the remote device to the shared connection object; whether the link comes up
            // is reported back later through refreshData.
            KiaApplicationClass.connectCommunicateObject.connectInfotainment(myBTAdapter.getRemoteDevice(pairedDevicesAddress[adapterPosition]))
        } else {
            showToast(this, getString(R.string.ensure_bluetooth_is_on))
            // Unchecking the switch re-enters onCheckedChanged with false; with no connection up,
            // that call does nothing more.
            findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The device list panel starts hidden and is shown only when the switch is turned on
        // without a connection.
        findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility =
            View.INVISIBLE
        homeRefreshInterfaceImplement = this


        findViewById<CustomTextView>(R.id.button_pair2).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.button_refresh2).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.button_cancel2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.radio_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sound_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mood_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.purifier_home).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switch_bt_home).setOnCheckedChangeListener(this)
        findViewById<ImageButton>(R.id.play_pause_imbt).setOnClickListener(this)
        findViewById<ImageButton>(R.id.previous_thumb).setOnClickListener(this)
        findViewById<ImageButton>(R.id.next_thumb).setOnClickListener(this)
        findViewById<ImageButton>(R.id.powerButton).setOnClickListener(this)
        // Neither the long-click nor the seek-bar interface is declared by this class, so the
        // implementations passed here come from CommonTasksActivity.
        findViewById<ImageButton>(R.id.powerButton).setOnLongClickListener(this)
        findViewById<ImageButton>(R.id.muteButton).setOnClickListener(this)
        findViewById<CustomSeekBar>(R.id.VolumeSeekBar).setOnSeekBarChangeListener(this)
        findViewById<ImageButton>(R.id.volumeUp).setOnClickListener(this)
        findViewById<ImageButton>(R.id.volumeDown).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mode_navigation).setOnClickListener(this)

        // NAVIGATION DRAWER SETUP
        val drawerToggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // With the built-in indicator disabled, taps on the toolbar's navigation icon go to
        // toolbarNavigationClickListener instead, so that listener has to open the drawer itself.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.mipmap.ic_menu)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        drawerToggle.toolbarNavigationClickListener =
            View.OnClickListener { findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START) }

        drawerToggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // A null tint list makes the menu show each icon in its own colours rather than a single
        // tint colour.
        findViewById<NavigationView>(R.id.nav_view).itemIconTintList = null //Remove this line for icon color

        alertDialogButtonView = layoutInflater.inflate(R.layout.alert_dialog_buttons, null)
        alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons).maxLines = 2
        val alertDialogBuilder = AlertDialog.Builder(this)
        // A single dialog is created here and reused by onBackPressed and onCheckedChanged, which
        // swap its text and button handlers before showing it.
        alertDialogButton = alertDialogBuilder.create()
        // A transparent window background lets only the custom layout's own background show around
        // the buttons.
        alertDialogButton.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialogButton.setView(alertDialogButtonView)
    }

    override fun onResume() {
        super.onResume()
        // Runs after any screen opened from here returns, so the volume bar and every field drawn
        // by refreshData match the current shared state.
        volumeBarUpdate()
        refreshData()
    }

    private fun refreshPairedDevices() {
        getBondedDevices()

        // A new layout manager and a new adapter are attached on every refresh; the adapter reads
        // the freshly rebuilt name list.
        findViewById<RecyclerView>(R.id.recyclerView2).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val myAdapter = CustomAdapter(pairedDevicesName, 1)
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = myAdapter

        myAdapter.setItemClickListener(this)
    }

    // Keeps only paired audio/video devices
    @SuppressLint("MissingPermission")
    private fun getBondedDevices() {
        // Both lists are cleared before the rebuild, so repeated refreshes don't pile up duplicate
        // entries.
        val pairedDevices = myBTAdapter.bondedDevices
        pairedDevicesName.clear()
        pairedDevicesAddress.clear()
        for (dev in pairedDevices) {
            if (dev.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                pairedDevicesName.add(dev.name)
                pairedDevicesAddress.add(dev.address)
            }
        }
    }

    override fun onBackPressed() {
        when {
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }
            // The panel is hidden with GONE here, while the cancel button and device selection use
            // INVISIBLE; either way, the visibility check no longer matches.
            findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility == View.VISIBLE -> {
                findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility =
                    View.GONE
            }
            else -> {
                alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons)?.text =
                    getString(R.string.alert_exit)
                alertDialogButtonView.findViewById<TextView>(R.id.yesButton)?.setOnClickListener {
                    alertDialogButton.dismiss()
                    // Closes the established link before leaving; finishAffinity then finishes
                    // every activity below this one in the task as well.
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.cancel()
                    finish()
                    finishAffinity()
                }
                alertDialogButtonView.findViewById<TextView>(R.id.noButton)?.setOnClickListener {
                    alertDialogButton.dismiss()
                }
                alertDialogButton.show()
            }
        }
    }

    /**
     * Setting isChecked in code, as refreshData and the dialog handlers do, calls this method
     * again. Those calls are harmless: true with a connection up and false with none both fall
     * through without acting.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (myBTAdapter.isEnabled) {
                // With a connection already up, checking the switch only confirms the state, so no
                // device list is shown.
                if (!KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
                    refreshPairedDevices()
                    findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility =
                        View.VISIBLE
                }
            } else {
                showToast(this, getString(R.string.ensure_bluetooth_is_on))
                findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked = false
            }
        } else if (KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
            alertDialogButtonView.findViewById<TextView>(R.id.alertTextButtons)?.text =
                getString(R.string.alert_termination)
            alertDialogButtonView.findViewById<TextView>(R.id.yesButton)?.setOnClickListener {
                alertDialogButton.dismiss()
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.cancel()
            }
            alertDialogButtonView.findViewById<TextView>(R.id.noButton)?.setOnClickListener {
                alertDialogButton.dismiss()
                // Declining the disconnect puts the switch back on. The link is still up, so the
                // re-entrant call does nothing.
                findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked = true
            }
            // Back or a tap outside also leaves the link up, so the switch shows it again.
            alertDialogButton.setOnCancelListener {
                findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked =
                    KiaApplicationClass.connectCommunicateObject.isConnectionEstablished
            }
            alertDialogButton.show()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Bytes 5, 7 and 8 of the shared packet are given the same fixed values on every click,
        // before any branch sets byte 6 and writes the packet.
        dataPacketSentByte[5] = 0
        dataPacketSentByte[7] = 0xFF.toByte()
        dataPacketSentByte[8] = 0xFF.toByte()
        when (v?.id) {
            R.id.media_home -> {
                if (checkInfotainmentPowerOn(v)) {
                    // A mode-change packet is sent only when the unit is in the other mode.
                    // Opening media while already in media mode just starts the screen.
                    if (Constants.receivedData?.mediaorradio == ReceivedData.AudioMode.RADIO_MODE) {
                        dataPacketSentByte[6] = Constants.MEDIA
                        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                            dataPacketSentByte
                        )
                    }
                    startActivity(Intent(this, MediaActivity::class.java))
                }
            }
            R.id.radio_home -> {
                if (checkInfotainmentPowerOn(v)) {
                    if (Constants.receivedData?.mediaorradio == ReceivedData.AudioMode.MEDIA_MODE) {
                        dataPacketSentByte[6] = Constants.RADIO
                        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(
                            dataPacketSentByte
                        )
                    }
                    startActivity(Intent(this, RadioActivity::class.java))
                }
            }
            R.id.mode_navigation -> {
                // Unlike the tiles, this path does not call checkInfotainmentPowerOn; it checks
                // the flags itself and does nothing if any of them fails. If receivedData is null,
                // the lock test passes but the power test fails, so nothing opens.
                if (KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
                    if (Constants.receivedData?.remoteControlLockReceivedStatus != 1) {
                        if (Constants.receivedData?.powerReceivedStatus == 1) {
                            if (Constants.receivedData?.mediaorradio == ReceivedData.AudioMode.RADIO_MODE) {
                                startActivity(Intent(this, RadioActivity::class.java))
                            } else {
                                startActivity(Intent(this, MediaActivity::class.java))
                            }
                        }
                    }
                }
            }
            R.id.sound_home -> {
                if (checkInfotainmentPowerOn(v)) {
                    startActivity(Intent(this, SoundActivity::class.java))
                }
            }
            R.id.mood_home -> {
                if (checkInfotainmentPowerOn(v)) {
                    startActivity(Intent(this, SoundMoodActivity::class.java))
                }
            }
            R.id.purifier_home -> {
                if (checkInfotainmentPowerOn(v)) {
                    // The purifier screen also needs the ignition flag to be 1; otherwise only a
                    // toast is shown.
                    if (Constants.receivedData?.systemReceivedIgnitionStatus == 1) {
                        startActivity(Intent(this, SmartPureAirActivity::class.java))
                    } else {
                        showToast(this, getString(R.string.ensure_vehicle_is_on))
                    }
                }
            }
            R.id.button_cancel2 -> {
                findViewById<ConstraintLayout>(R.id.paired_devices_list_layout).visibility =
                    View.INVISIBLE
                findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked =
                    false
            }
            R.id.button_pair2 -> {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            R.id.button_refresh2 -> {
                if (myBTAdapter.isEnabled) {
                    refreshPairedDevices()
                } else {
                    showToast(this, getString(R.string.ensure_bluetooth_is_on))
                    // Reuses the cancel branch to hide the panel and uncheck the switch. That
                    // click runs onClick again, which only resets the same packet bytes.
                    findViewById<CustomTextView>(R.id.button_cancel2).performClick()
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_control_guide -> {
                startActivity(
                    Intent(
                        applicationContext,
                        SideBarScreensActivity::class.java
                    ).putExtra("for", getString(R.string.control_guide_text))
                )
            }
            R.id.nav_connection_guide -> {
                startActivity(
                    Intent(
                        applicationContext,
                        SideBarScreensActivity::class.java
                    ).putExtra("for", getString(R.string.connection_guide_text))
                )
            }
            R.id.nav_about -> {
                startActivity(
                    Intent(
                        applicationContext,
                        SideBarScreensActivity::class.java
                    ).putExtra("for", getString(R.string.about_text))
                )
            }
            R.id.nav_website -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acme.example/in"))
                )
            }
            R.id.nav_share -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download link for Acme Drive app")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text_string))

                startActivity(Intent.createChooser(sharingIntent, "Share via"))
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning false keeps NavigationView from marking the tapped item as selected; the
        // drawer is closed for every item, including unmatched ones.
        return false
    }

    override fun refreshData() {
        // The switch mirrors the connection on every redraw; the resulting onCheckedChanged call
        // does nothing, because the new state matches the connection.
        findViewById<SwitchCompat>(R.id.switch_bt_home).isChecked =
            KiaApplicationClass.connectCommunicateObject.isConnectionEstablished
        findViewById<LinearLayout>(R.id.mood_home).visibility =
            if (Constants.receivedData?.systemReceivedSoundMoodStatus == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<LinearLayout>(R.id.purifier_home).visibility =
            if (Constants.receivedData?.systemReceivedSmartPureAirStatus == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Track or frequency text appears only when all four conditions hold: connected, ACC 1,
        // power 1 and lock 0. Otherwise a single space is shown, which leaves the label with
        // content but visually blank.
        findViewById<CustomTextView>(R.id.song_label_main_text).text = if ((KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) && (Constants.receivedData?.priorityReceivedACCStatus == 1) && (Constants.receivedData?.powerReceivedStatus == 1) && (Constants.receivedData?.remoteControlLockReceivedStatus == 0)) {
            if (Constants.receivedData?.mediaorradio == ReceivedData.AudioMode.RADIO_MODE) {
                Constants.receivedData?.frequencyDisplay
            } else {
                Constants.receivedData?.mediaReceivedStatusTitleMessage
            }
        } else {
            " "
        }
        findViewById<CustomTextView>(R.id.song_label_sub_text).text =
            if (KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
                if (Constants.receivedData?.priorityReceivedACCStatus == 0) {
                    getString(R.string.alert_acc)
                } else if (Constants.receivedData?.remoteControlLockReceivedStatus == 1) {
                    getString(R.string.alert_lock)
                } else if (Constants.receivedData?.powerReceivedStatus == 0) {
                    getString(R.string.alert_power)
                } else {
                    Constants.receivedData?.source
                }
            } else {
                getString(R.string.alert_connection)
            }
        findViewById<LinearLayout>(R.id.home_controls).visibility =
            if ((KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) && (Constants.receivedData?.priorityReceivedACCStatus == 1) && (Constants.receivedData?.powerReceivedStatus == 1) && (Constants.receivedData?.remoteControlLockReceivedStatus == 0)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        commonTasksRefresh()
        if (KiaApplicationClass.connectCommunicateObject.isConnectionEstablished) {
            commonUIUpdate()
            findViewById<ImageButton>(R.id.play_pause_imbt).setImageResource(
                if (Constants.receivedData?.mediaorradio == ReceivedData.AudioMode.RADIO_MODE) {
                    // In radio mode, scan statuses 1 and 3 both show the scanning icon, and every
                    // other value shows the scan icon.
                    when (Constants.receivedData?.radioReceivedScanPlayStatus) {
                        1, 3 -> {
                            R.mipmap.ic_scanning
                        }
                        else -> {
                            R.mipmap.ic_scan
                        }
                    }
                } else {
                    // In media mode, status 1 selects the play icon and anything else selects the
                    // pause icon.
                    if (Constants.receivedData?.mediaPlayPauseStatus == 1) {
                        R.mipmap.ic_play
                    } else {
                        R.mipmap.ic_pause
                    }
                }
            )
        }
        // The seek bar's maximum is reassigned only when the reported maximum differs from the
        // current one.
        if (findViewById<CustomSeekBar>(R.id.VolumeSeekBar).max != Constants.receivedData!!.volumeReceivedMaxStatus) {
            findViewById<CustomSeekBar>(R.id.VolumeSeekBar).max =
                Constants.receivedData!!.volumeReceivedMaxStatus
        }
    }
}
