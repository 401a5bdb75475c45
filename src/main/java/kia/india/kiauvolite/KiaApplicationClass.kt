/*
 * Keeps process-wide state for the app: one ConnectCommunicate link, the currently resumed
 * activity, a foreground flag and the opcode of the last frame parsed. Lifecycle callbacks record
 * which activity is resumed. ConnectCommunicate is given a main-thread Handler, which it uses to
 * report connection state changes and raw read buffers. State changes show toasts and either
 * refresh the home screen or close the current activity. Read buffers are split into frames marked
 * by START and END bytes, a two-byte length and an opcode; each complete frame goes to
 * Constants.receivedData and then to refresh listeners chosen by the resumed activity's class name
 * and the opcode.
 */
package kia.india.kiauvolite

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import kia.india.kiauvolite.Constants.Companion.DEVICE_NAME
import kia.india.kiauvolite.Constants.Companion.END
import kia.india.kiauvolite.Constants.Companion.MESSAGE_READ
import kia.india.kiauvolite.Constants.Companion.MESSAGE_STATE_CHANGE
import kia.india.kiauvolite.Constants.Companion.START
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTED
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTING
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTION_FAIL
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTION_LOST

import kia.india.kiauvolite.activities.CommonTasksActivity
import kia.india.kiauvolite.activities.HomeActivity
import kia.india.kiauvolite.activities.MediaActivity
import kia.india.kiauvolite.activities.RadioActivity
import kia.india.kiauvolite.activities.SmartPureAirActivity
import kia.india.kiauvolite.activities.SoundActivity
import kia.india.kiauvolite.activities.SoundMoodActivity
import kia.india.kiauvolite.fragments.ArkamysFragment
import kia.india.kiauvolite.fragments.ColorThemeFragment
import kia.india.kiauvolite.fragments.EqualiserFragment
import kia.india.kiauvolite.fragments.GlowFragment
import kia.india.kiauvolite.fragments.PositionFragment
import kia.india.kiauvolite.fragments.SoundOptimisationFragment

class KiaApplicationClass : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Set in onCreate only after the connection object is built, so getInstance throws
         * UninitializedPropertyAccessException if called before then, including from inside
         * ConnectCommunicate's constructor.
         */
        lateinit var context: KiaApplicationClass
        lateinit var connectCommunicateObject: ConnectCommunicate
        /**
         * Opcode of the frame most recently started in MESSAGE_READ, stored from a signed byte, so
         * wire values of 0x80 and above come out negative.
         */
        var opcode: Int = 0
        /**
         * Written only on resume and never cleared, so after the last activity pauses or is
         * destroyed it still refers to that activity.
         */
        var resumedActivity: Activity? = null
        var isAppForeground = false

        fun getInstance(): KiaApplicationClass {
            return context
        }
    }

    /**
     * Every pause clears the flag, even when another activity of the app is about to resume, so it
     * is briefly false while moving between screens.
     */
    override fun onActivityPaused(activity: Activity) {
        isAppForeground = false
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
        isAppForeground = true
    }

    override fun onCreate() {
        super.onCreate()
        // handler is a property initializer, which Kotlin runs during construction, so it is
        // already set here even though it is declared below onCreate.
        connectCommunicateObject = ConnectCommunicate(this, handler)
        Companion.context = this
        registerActivityLifecycleCallbacks(this)
    }


    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, which is
     * the main thread for an Application, so handleMessage runs on the UI thread and may touch
     * activities and show toasts.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                // connection state change, state in arg1
                MESSAGE_STATE_CHANGE -> when (msg.arg1) {
                    STATE_CONNECTION_LOST -> {
                        CommonTasksActivity.showToast(
                            applicationContext,
                            getString(R.string.alert_connection_lost)
                        )
                        when {
                            // localClassName is the class name relative to the app package, hence
                            // the "activities." prefix; the home screen refreshes its data, while
                            // any other resumed activity is finished.
                            resumedActivity?.localClassName == "activities.HomeActivity" ->
                                HomeActivity.homeRefreshInterfaceImplement.refreshData()

                            else -> resumedActivity?.finish()
                        }

                    }

                    // The device name is read from the message's Bundle under DEVICE_NAME.
                    STATE_CONNECTING -> CommonTasksActivity.showToast(
                        applicationContext, "Connecting to "
                                + msg.data
                                .getString(DEVICE_NAME)
                    )

                    STATE_CONNECTED -> {
                        CommonTasksActivity.showToast(
                            applicationContext, "Connected to "
                                    + msg.data
                                    .getString(DEVICE_NAME)
                        )
                    }

                    STATE_CONNECTION_FAIL -> {
                        CommonTasksActivity.showToast(
                            applicationContext, getString(R.string.alert_connection_error)
                        )

                        // Unlike a lost connection, a failed attempt leaves non-home activities
                        // open.
                        when {
                            resumedActivity?.localClassName == "activities.HomeActivity" ->
                                HomeActivity.homeRefreshInterfaceImplement.refreshData()

                        }

                    }
                }

                // incoming bytes in obj, byte count in arg1
                MESSAGE_READ -> {

                    // Only the first arg1 bytes of the buffer are parsed.
                    val readBuf = msg.obj as ByteArray
                    val noOfBytes = msg.arg1
                    // This parsing state lives only for this buffer, so each frame has to arrive
                    // within a single read to be dispatched.
                    var messageStart = false
                    var noOfDataInOpCode: Int = 0
                    var receivedDataIndex = 0
                    val dataReceivedOpCodeWise = HashMap<Int, ByteArray>()
                    for (i in 0 until noOfBytes) {
                        Log.d(
                            "Incoming msg",
                            " msgSizeInBytes $noOfBytes messageIndex  $i msg ${readBuf[i]}"
                        )
                        // A START byte seen while a frame is already open is treated as ordinary
                        // data, not as a new frame.
                        if (readBuf[i] == START && !messageStart) {
                            receivedDataIndex = 0
                            messageStart = true
                            if ((i + 4) < noOfBytes) {
                                // Bytes i+2 (high) and i+3 (low) are read unsigned as the payload
                                // length: 0x01, 0x02 gives 258. Byte i+1 is skipped.
                                noOfDataInOpCode =
                                    ((readBuf[i + 2].toInt() and 0xff) shl 8) or
                                            (readBuf[i + 3].toInt() and 0xff)
                                opcode = readBuf[i + 4].toInt()
                                dataReceivedOpCodeWise[opcode] = ByteArray(noOfDataInOpCode)
                                Log.d("Opcodes", "Opcode value $opcode messageLength $noOfDataInOpCode")
                            }
                        }
                        // Worked example: with START at 0, length bytes 0x00 0x03 and the opcode
                        // at 4, iterations i = 0..2 store readBuf[4], [5] and [6], so the payload
                        // begins with the opcode byte itself. Storing stops at the length, and the
                        // frame completes at the first i whose readBuf[i+4] is END once the array
                        // is full, which may be byte 6 itself.
                        if (messageStart && (i + 4) < noOfBytes) {
                            if (receivedDataIndex < noOfDataInOpCode) {
                                Log.d(
                                    "Incoming  with data",
                                    " msgSizeInBytes $noOfBytes messageIndex  $i msg ${readBuf[i]} msgIndexCalled ${i + 4} code: $opcode code index $receivedDataIndex"
                                )
                                dataReceivedOpCodeWise[opcode]?.set(
                                    receivedDataIndex,
                                    readBuf[i + 4]
                                )
                                receivedDataIndex++
                            }
                            if (readBuf[i + 4] == END && receivedDataIndex == noOfDataInOpCode) {
                                Constants.receivedData?.updateData(dataReceivedOpCodeWise[opcode])
                                // The cast throws when the resumed activity does not extend
                                // CommonTasksActivity or none is resumed; the catch only logs, so
                                // the dispatch below still runs.
                                try {
                                    (resumedActivity as CommonTasksActivity).commonTasksRefresh()
                                    if (opcode == 2) {
                                        (resumedActivity as CommonTasksActivity).volumeBarUpdate()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                if (resumedActivity?.localClassName == "activities.HomeActivity") {
                                    HomeActivity.homeRefreshInterfaceImplement.refreshData()
                                }
                                // The radio screen refreshes only for opcodes 3 and 6.
                                if (resumedActivity?.localClassName == "activities.RadioActivity" && (opcode == 3 || opcode == 6))
                                    RadioActivity.radioRefreshInterfaceImplement?.refreshData()
                                if (resumedActivity?.localClassName == "activities.MediaActivity") {
                                    MediaActivity.mediaRefreshInterfaceImplement.refreshData()
                                }
                                // On the sound screen, the activity refresh needs opcode 0x11, the
                                // equaliser needs 0x09 and Arkamys needs 0x09 or 0x06. The
                                // position and sound optimisation fragments refresh on every
                                // frame. Each fragment call has its own try, so one failure does
                                // not skip the rest.
                                if (resumedActivity?.localClassName == "activities.SoundActivity") {
                                    if (opcode == 0x11) {
                                        SoundActivity.soundRefreshInterfaceImplementListener.refreshData()
                                    }
                                    try {
                                        PositionFragment.positionRefreshInterfaceImplementListener?.refreshData()
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        if (opcode == 0x09) {
                                            EqualiserFragment.equaliserRefreshInterfaceImplementListener?.refreshData()
                                        }
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        if (opcode == 0x09 || opcode == 0x06) {
                                            ArkamysFragment.arkamysRefreshInterfaceImplementListener?.refreshData()
                                        }
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        SoundOptimisationFragment.soundOptimisationRefreshInterfaceImplementListener?.refreshData()
                                    } catch (e: Exception) {
                                    }
                                }
                                // Both listeners here refresh on every frame regardless of opcode.
                                if (resumedActivity?.localClassName == "activities.SoundMoodActivity") {
                                    SoundMoodActivity.soundMoodRefreshInterfaceImplementListener.refreshData()
                                    try {
                                        ColorThemeFragment.colorThemeRefreshInterfaceImplementListener?.refreshData()
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        GlowFragment.glowRefreshListener?.refreshData()
                                    } catch (e: Exception) {
                                    }
                                }
                                if (resumedActivity?.localClassName == "activities.SmartPureAirActivity") {
                                    SmartPureAirActivity.smartPureAirRefreshInterfaceImplementListener.refreshData()
                                }
                                // Clearing the flag lets the next START byte in this buffer open
                                // another frame, whose map entry replaces any earlier one with the
                                // same opcode.
                                messageStart = false
                            }
                        }
                    }

                }
            }
        }
    }
}
