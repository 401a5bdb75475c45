/*
 * Drives Home's Bluetooth switch against a simulated adapter and a fake head unit. Tests reach
 * Home either with atHome or with connectedPhone when they need an open link. They check the list
 * of paired devices, the toasts shown while connecting, the question asked when switching off, and
 * what a lost link does to the open screen. Connection state is read from the app's shared
 * connection object; toasts are read from the shadow application's shown toasts, newest last.
 */
package kia.india.kiauvolite

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import headunit.HeadUnit
import kia.india.kiauvolite.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

/** Home's Bluetooth switch, the paired-device list, connecting, disconnecting and a lost link. */
@RunWith(RobolectricTestRunner::class)
class LinkTest {
    /**
     * Marks first login done before launch so startup lands on Home; one second covers the splash.
     */
    private fun atHome(phone: Phone): Phone {
        SessionManager.getInstance(phone.app).setIsFirstLogin(false)
        phone.launch()
        phone.elapse(1000)
        return phone
    }

    private fun toasts(phone: Phone) =
        shadowOf(phone.app).shownToasts.map { it.view!!.findViewById<TextView>(R.id.toast_textView).text.toString() }

    private fun connected() = KiaApplicationClass.connectCommunicateObject.isConnectionEstablished

    @Test
    fun switchListsOnlyPairedAudioVideoDevicesPairOpensSettingsCancelUnchecks() {
        val others = ArrayList<Intent>()
        val phone = Phone(otherApp = { others += it })
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val handset = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(handset).setName("Pocket phone")
        // A bonded phone is added next to the unit so the test can show that the list leaves it
        // out.
        shadowOf(handset).setBluetoothClass(BluetoothClass(0x5A020C)) // major class PHONE
        shadowOf(handset).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(handset, phone.unit.device))
        atHome(phone)

        phone.tap(phone.find("switch_bt_home")!!)
        assertEquals(View.VISIBLE, phone.find("paired_devices_list_layout")!!.visibility)
        assertNotNull(phone.find("Car head unit"))
        // Only the unit is listed; the bonded phone is filtered out by its class.
        assertNull(phone.find("Pocket phone"))

        phone.tap(phone.find("Pair")!!)
        // Pair opens the system Bluetooth settings through the other-app hook, which records
        // exactly one intent.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, others.single().action)

        // Cancel hides the list and unchecks the switch without connecting.
        phone.tap(phone.find("Cancel")!!)
        assertEquals(View.INVISIBLE, phone.find("paired_devices_list_layout")!!.visibility)
        assertFalse((phone.find("switch_bt_home") as SwitchCompat).isChecked)
        assertFalse(connected())
    }

    @Test
    fun tapToastsConnectingThenErrorWhenTheUnitIsOffOrConnectedWhenOn() {
        val phone = atHome(Phone())
        val name = "Car head unit"
        // With the unit off the attempt fails: a connecting toast, then the error toast, in that
        // order.
        phone.unit.off()
        phone.tap(phone.find("switch_bt_home")!!)
        phone.tap(phone.find(name)!!)
        val error = phone.app.getString(R.string.alert_connection_error)
        assertTrue(phone.idleUntil { latestToastText() == error })
        assertEquals(listOf("Connecting to $name", error), toasts(phone).takeLast(2))
        assertFalse(connected())
        assertFalse((phone.find("switch_bt_home") as SwitchCompat).isChecked)
        // After a failed attempt, Home's sub text reports no connection.
        assertEquals(phone.app.getString(R.string.alert_connection), phone.textOf("song_label_sub_text"))

        // The same steps succeed once the unit is on, and the switch stays checked.
        phone.unit.on()
        phone.tap(phone.find("switch_bt_home")!!)
        phone.tap(phone.find(name)!!)
        assertTrue(phone.idleUntil { latestToastText() == "Connected to $name" })
        assertEquals(listOf("Connecting to $name", "Connected to $name"), toasts(phone).takeLast(2))
        assertTrue(connected())
        assertTrue((phone.find("switch_bt_home") as SwitchCompat).isChecked)
    }

    @Test
    fun connectionCompletingOverAnotherScreenToastsThere() {
        val phone = atHome(Phone())
        // Blocking connect on this socket keeps the app's attempt pending while the test moves to
        // another screen.
        val socket = phone.unit.device.createRfcommSocketToServiceRecord(HeadUnit.UUID) // the unit's, shared
        shadowOf(socket).blockConnect()
        phone.tap(phone.find("switch_bt_home")!!)
        phone.tap(phone.find("Car head unit")!!)
        phone.tap(phone.find(phone.app.getString(R.string.navigation_drawer_open))!!)
        phone.tap(phone.find("About")!!)
        // The connection completes only now, with the About screen on top.
        shadowOf(socket).unblockConnect()
        assertTrue(phone.idleUntil { latestToastText() == "Connected to Car head unit" })
        // The success toast shows while the side bar screen stays on top; completing the
        // connection does not bring Home back.
        assertEquals("activities.SideBarScreensActivity", phone.top!!.localClassName)
    }

    @Test
    fun switchingOffWhileConnectedAsksAndYesDisconnectsWithHomeStaying() {
        val phone = connectedPhone()
        val home = phone.top!!
        phone.tap(phone.find("switch_bt_home")!!)
        // Switching off a live link asks first; No keeps the switch checked and the link up.
        assertEquals(phone.app.getString(R.string.alert_termination), phone.textOf("alertTextButtons"))
        phone.tap(phone.find("noButton")!!)
        assertNull(phone.dialog)
        assertTrue((phone.find("switch_bt_home") as SwitchCompat).isChecked)
        assertTrue(connected())

        phone.tap(phone.find("switch_bt_home")!!)
        phone.tap(phone.find("yesButton")!!)
        val lost = phone.app.getString(R.string.alert_connection_lost)
        // Yes disconnects and toasts the lost link, but Home stays on top and is not finishing.
        assertTrue(phone.idleUntil { !connected() && latestToastText() == lost })
        assertEquals(home, phone.top)
        assertFalse(home.isFinishing)
        assertFalse((phone.find("switch_bt_home") as SwitchCompat).isChecked)
        assertEquals(phone.app.getString(R.string.alert_connection), phone.textOf("song_label_sub_text"))
    }

    @Test
    fun lostLinkToastsAndClosesTheOpenScreen() {
        val phone = connectedPhone()
        phone.tap(phone.find("media_home")!!)
        assertEquals("activities.MediaActivity", phone.top!!.localClassName)
        // Powering the unit off drops the link from the unit's side.
        phone.unit.off()
        val lost = phone.app.getString(R.string.alert_connection_lost)
        // The open media screen closes, leaving Home alone on the stack and not finishing.
        assertTrue(phone.idleUntil { latestToastText() == lost && phone.stack.size == 1 })
        assertEquals("activities.HomeActivity", phone.top!!.localClassName)
        assertFalse(phone.top!!.isFinishing)
        assertEquals(phone.app.getString(R.string.alert_connection), phone.textOf("song_label_sub_text"))
    }
}
