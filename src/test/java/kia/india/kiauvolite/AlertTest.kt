/*
 * Drives a connected simulated phone with frames from a fake head unit and checks what the app
 * shows in response. Alerts are read from the dialog's text view and toasts from the newest
 * toast's text, both polled with idleUntil after each send. The tests cover which priority alert
 * holds the dialog when several are active, which unit states return an open screen to Home, the
 * exit question on Home, and the order of the checks made before a tapped command.
 */
package kia.india.kiauvolite

import headunit.HeadUnit.Companion.frame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

/** Priority alerts, screens closed by the unit's state, back on Home, and the checks before a command. */
@RunWith(RobolectricTestRunner::class)
class AlertTest {
    private fun Phone.string(id: Int) = app.getString(id)
    /**
     * Null when no dialog is open, so a null expectation in expect means no dialog at all.
     */
    private fun Phone.alert() = dialog?.let { textOf("alertText") }
    private fun connected() = KiaApplicationClass.connectCommunicateObject.isConnectionEstablished

    /** Sends [frames] as one read and waits until the alert dialog shows [text] (null: none) and the toast [toast] showed. */
    private fun Phone.expect(frames: ByteArray, text: String?, toast: String? = null) {
        unit.send(frames)
        // Polling gives the app time to apply the frame before the check; the toast part passes
        // whenever toast is null.
        assertTrue("dialog $text, toast $toast", idleUntil { alert() == text && (toast == null || latestToastText() == toast) })
    }

    @Test
    fun priorityAlertsTakeTheDialogByOrderAndFallBackToToasts() {
        val phone = connectedPhone()
        val reverse = phone.string(R.string.reverse_alert)
        val call = phone.string(R.string.call_alert)
        val usb = phone.string(R.string.usb_loading_alert)
        // Priority byte: call 0x01, delete 0x04, ACC 0x08, reverse camera 0x10, connectivity 0x20, voice memo 0x40.
        // Media availability 0xB2 in place of 0xB1: USB loading.
        phone.expect(frame(0x08, 0x18), reverse)
        // Adding the call bit (0x19) leaves reverse in the dialog and only toasts the call, so
        // reverse ranks above call.
        phone.expect(frame(0x08, 0x19), reverse, phone.string(R.string.call_toast))
        phone.expect(frame(0x08, 0x09), call)
        // USB loading that starts during an active call is also only toasted.
        phone.expect(frame(0x07, 0xB2, 0x4A), call, phone.string(R.string.usb_loading_toast))
        // Once reverse and call clear, the still pending USB loading alert takes the dialog.
        phone.expect(frame(0x08, 0x08), usb)
        phone.expect(frame(0x08, 0x0C), usb, phone.string(R.string.delete_toast))
        // Ending USB loading (0xB1) passes the dialog to the delete alert, which had only been
        // toasted until now.
        phone.expect(frame(0x07, 0xB1, 0x4A), phone.string(R.string.delete_alert))
        // 0x58 is voice memo 0x40, reverse 0x10 and ACC together; the long-press alert wins over
        // reverse.
        phone.expect(frame(0x08, 0x58), phone.string(R.string.longPress_alert))
        // 0x38 is connectivity 0x20, reverse 0x10 and ACC; the connectivity alert wins over
        // reverse.
        phone.expect(frame(0x08, 0x38), phone.string(R.string.connectivity_alert))
        phone.expect(frame(0x08, 0x0A), null) // copying alone takes no dialog
        // With only ACC set nothing is pending, so no dialog remains.
        phone.expect(frame(0x08, 0x08), null)
    }

    @Test
    fun powerOffAccOffOrLockClosesTheOpenScreenButNotHome() {
        val phone = connectedPhone()
        // Home is kept to check that each round returns to this same instance and does not finish
        // it.
        val home = phone.top!!
        for ((off, on) in listOf(
            frame(0x05, 0x04) to frame(0x05, 0x07), // power off, on
            frame(0x08, 0x00) to frame(0x08, 0x08), // ACC off, on
            frame(0x0B, 1) to frame(0x0B, 0) // locked, unlocked
        )) {
            phone.tap(phone.find("media_home")!!)
            assertEquals("activities.MediaActivity", phone.top!!.localClassName)
            // Each off frame must return the stack to Home with Home still running.
            phone.unit.send(off)
            assertTrue(phone.idleUntil { phone.top === home })
            assertFalse(home.isFinishing)
            phone.unit.send(on)
            // After the on frame the sub text shows the radio source again, the state the next
            // round starts from.
            assertTrue(phone.idleUntil { phone.textOf("song_label_sub_text") == "FM" })
        }
    }

    @Test
    fun backOnHomeAsksBeforeLeavingAlsoOverAnAlertAndYesClosesTheAppAndTheLink() {
        val phone = connectedPhone()
        val home = phone.top!!
        phone.back()
        // The first back on Home asks in the two-button dialog; No closes it and Home stays.
        assertEquals(phone.string(R.string.alert_exit), phone.textOf("alertTextButtons"))
        phone.tap(phone.find("noButton")!!)
        assertNull(phone.dialog)
        assertFalse(home.isFinishing)

        phone.expect(frame(0x08, 0x09), phone.string(R.string.call_alert))
        // With the call alert open, back replaces its text with the exit question.
        phone.back()
        assertEquals(phone.string(R.string.alert_exit), phone.textOf("alertText"))
        phone.tap(phone.find("yesButton")!!)
        assertTrue(home.isFinishing)
        // Yes empties the whole activity stack, and the link drops after that.
        assertTrue(phone.stack.isEmpty())
        assertTrue(phone.idleUntil { !connected() })
    }

    @Test
    fun commandChecksConnectionThenAccThenLockThenPowerWithTheirToasts() {
        val phone = connectedPhone()
        val media = phone.find("media_home")!!
        fun Phone.line(frames: ByteArray, sub: String) {
            unit.send(frames)
            assertTrue(sub, idleUntil { textOf("song_label_sub_text") == sub })
        }
        // With all three faults at once the sub text names ACC, so ACC is checked before lock and
        // power.
        phone.line(frame(0x08, 0x00) + frame(0x0B, 1) + frame(0x05, 0x04), phone.string(R.string.alert_acc)) // ACC off, locked, power off
        phone.tap(media)
        assertEquals(phone.string(R.string.alert_acc), latestToastText())
        // Clearing ACC alone moves the reported reason to the lock.
        phone.line(frame(0x08, 0x08), phone.string(R.string.alert_lock))
        phone.tap(media)
        assertEquals(phone.string(R.string.alert_lock), latestToastText())
        phone.line(frame(0x0B, 0), phone.string(R.string.alert_power))
        phone.tap(media)
        assertEquals(phone.string(R.string.alert_power), latestToastText())
        val written = phone.unit.written.size
        // Power is exempt from the power check: the tap writes exactly one frame and Home stays on
        // top.
        phone.tap(phone.find("powerButton")!!) // the power button passes while the unit is off
        assertTrue(phone.idleUntil { phone.unit.written.size == written + 1 })
        assertEquals("activities.HomeActivity", phone.top!!.localClassName)

        phone.line(frame(0x05, 0x07), "FM")
        phone.tap(media)
        assertEquals("activities.MediaActivity", phone.top!!.localClassName)
        phone.back()

        // With ACC off and the link gone, the connection toast comes before the ACC one.
        phone.line(frame(0x08, 0x00), phone.string(R.string.alert_acc)) // ACC off, then the link lost: no connection comes first
        phone.unit.off()
        assertTrue(phone.idleUntil { !connected() })
        phone.tap(media)
        assertEquals(phone.string(R.string.alert_connection), latestToastText())
        assertEquals("activities.HomeActivity", phone.top!!.localClassName)
    }
}
