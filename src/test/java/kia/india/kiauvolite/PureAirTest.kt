/*
 * Robolectric tests for the smart pure air screen. openPurifier taps the home tile and checks that
 * SmartPureAirActivity is on top. The tests then feed 0x0F frames through unitSends, check the
 * images, texts and layouts, and compare each tap with the frames written. Written frames carry 0A
 * 08, then 01 or 00 from the purifier switch, then a button code from 00 to 05. The first test's
 * assertions match what the frame 0x0F, 0x00, 0x05, 3, 2, 0x00, 0x32 shows (purifier and auto on,
 * fan 3, clean level 2, quality 50), and later tests send that frame to restore the display.
 */
package kia.india.kiauvolite

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import phone.Phone

/** The smart pure air screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class PureAirTest {
    /**
     * Fails at once if the tap on the purifier tile leaves another screen on top, for example when
     * ignition is off.
     */
    private fun Phone.openPurifier(): Phone = apply {
        tap(shown("purifier_home"))
        check(top?.localClassName == "activities.SmartPureAirActivity") { "Smart pure air did not open" }
    }

    private fun Phone.image(name: String) = (shown(name) as ImageView).drawable.resId
    private val levels = listOf("pureGreen", "pureLightGreen", "pureYellow", "pureOrange", "pureRed")
    /**
     * A level counts as lit only when both its view and the view named with 1 appended show an
     * image from LIT, and as dim only when neither does, so a level with just one lit view falls
     * in neither list.
     */
    private fun Phone.lit() = levels.filter { image(it) in LIT && image(it + "1") in LIT }
    private fun Phone.dim() = levels.filter { image(it) !in LIT && image(it + "1") !in LIT }

    companion object {
        /**
         * The lit image of each of the five levels; any other image on a level view counts as
         * unlit.
         */
        val LIT = setOf(R.mipmap.air_ic_aqi_gg_n, R.mipmap.air_ic_aqi_lgg_n, R.mipmap.air_ic_aqi_yy_n, R.mipmap.air_ic_aqi_oo_n, R.mipmap.air_ic_aqi_rr_n)
    }

    @Test
    fun purifierShowsUnitStatusAndButtonsSend() {
        val phone = connectedPhone().openPurifier()
        // The switch is on and the display is shown from the connected state, before any frame is
        // sent.
        assertTrue((phone.shown("pureSwitch") as SwitchCompat).isChecked)
        assertEquals(View.VISIBLE, phone.shown("smartPureAirDisplay").visibility)
        assertEquals("50", phone.textOf("airQuality"))
        assertEquals(R.mipmap.air_ic_step_ani_03, phone.image("fanSpeedIndication"))
        assertEquals(listOf("pureYellow"), phone.lit())
        assertEquals(R.mipmap.air_ic_perfume_d, phone.image("perfumeIndication"))
        assertEquals(R.mipmap.air_ic_button_fan_auto_n, phone.image("image_pureAuto"))
        assertEquals(View.VISIBLE, phone.shown("smartAutoText").visibility)
        assertEquals(R.mipmap.air_ic_button_rear_off, phone.image("image_pureRear"))
        listOf("button_pureAuto", "button_pureFan", "button_pureRear", "button_pureFilter").forEachIndexed { i, b ->
            assertEquals(b, listOf("7E 00 00 05 0A 08 01 0$i 00 7C"), phone.framesWrittenBy { phone.tap(phone.shown(b)) })
        }
    }

    @Test
    fun purifierSwitchSendsAndOffShowsAlert() {
        val phone = connectedPhone().openPurifier()
        val purifier = phone.shown("pureSwitch") as SwitchCompat
        assertEquals(listOf("7E 00 00 05 0A 08 00 00 00 7C"), phone.framesWrittenBy { phone.tap(purifier) })
        // Status 0x04 clears bit 0, the purifier, and keeps auto; the display gives way to the off
        // layout and alert, and the switch follows without writing anything.
        val echoed = phone.framesWrittenBy { phone.unitSends(0x0F, 0x00, 0x04, 3, 2, 0x00, 0x32) { phone.shown("smartOffLayout").visibility == View.VISIBLE } }
        assertEquals(emptyList<String>(), echoed)
        assertEquals("Air purifier is off", phone.textOf("smartPureAirAlert"))
        assertEquals(View.GONE, phone.shown("smartPureAirButtons").visibility)
        assertFalse(purifier.isChecked)
        // With the switch now off, a tap sends 01 to turn it on again.
        assertEquals(listOf("7E 00 00 05 0A 08 01 00 00 7C"), phone.framesWrittenBy { phone.tap(purifier) })
    }

    @Test
    fun displayFollowsUnitValues() {
        val phone = connectedPhone().openPurifier()
        // Purifier, rear and perfume on, auto off; fan 0, clean level 4, quality 300.
        phone.unitSends(0x0F, 0x00, 0x0B, 0, 4, 0x01, 0x2C) { phone.textOf("airQuality") == "300" }
        assertEquals(R.mipmap.air_ic_step_ani_00, phone.image("fanSpeedIndication"))
        // Clean level 4 lights pureRed, the fifth level, and leaves the other four dim.
        assertEquals(listOf("pureRed"), phone.lit())
        assertEquals(levels - "pureRed", phone.dim())
        assertEquals(R.mipmap.air_ic_perfume_n, phone.image("perfumeIndication"))
        assertEquals(R.mipmap.air_ic_button_fan_auto_d, phone.image("image_pureAuto"))
        assertEquals(View.INVISIBLE, phone.shown("smartAutoText").visibility)
        assertEquals(R.mipmap.air_ic_button_rear_on, phone.image("image_pureRear"))
        // Out of range: the fastest fan step, no level lit.
        phone.unitSends(0x0F, 0x00, 0x05, 9, 7, 0x00, 0x32) { phone.textOf("airQuality") == "50" }
        assertEquals(R.mipmap.air_ic_step_ani_04, phone.image("fanSpeedIndication"))
        // Clean level 7 lies beyond the five levels, so every level is dim.
        assertEquals(levels, phone.dim())
    }

    @Test
    fun issuesShowTheirAlertAndLockAllButRear() {
        val phone = connectedPhone().openPurifier()
        val alert = { phone.textOf("smartPureAirAlert") }
        // Issue byte 0x01 is the arm fault: the display is hidden, the off layout is shown, and
        // only the rear button still writes.
        phone.unitSends(0x0F, 0x01, 0x05, 3, 2, 0x00, 0x32) { phone.shown("smartOffLayout").visibility == View.VISIBLE }
        assertEquals("Air purifier arm fault", alert())
        assertEquals(View.GONE, phone.shown("smartPureAirDisplay").visibility)
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("button_pureAuto")) })
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("button_pureFan")) })
        assertEquals(emptyList<String>(), phone.framesWrittenBy { phone.tap(phone.shown("button_pureFilter")) })
        assertEquals(listOf("7E 00 00 05 0A 08 01 02 00 7C"), phone.framesWrittenBy { phone.tap(phone.shown("button_pureRear")) })
        // Several issues: the later in arm, filter, temperature, dust, fan wins.
        for ((issues, text) in listOf(0x03 to "filter", 0x07 to "temperature", 0x0F to "dust sensor", 0x1F to "fan"))
            phone.unitSends(0x0F, issues, 0x05, 3, 2, 0x00, 0x32) { alert() == "Air purifier $text fault" }
        // Clearing the issues brings the display back, hides the off layout and lets auto send
        // again.
        phone.unitSends(0x0F, 0x00, 0x05, 3, 2, 0x00, 0x32) { phone.shown("smartPureAirDisplay").visibility == View.VISIBLE }
        assertEquals(View.GONE, phone.shown("smartOffLayout").visibility)
        assertEquals(listOf("7E 00 00 05 0A 08 01 00 00 7C"), phone.framesWrittenBy { phone.tap(phone.shown("button_pureAuto")) })
    }

    @Test
    fun filterPopupSendsChangeOrCloseAndGoesWithTheFlag() {
        val phone = connectedPhone().openPurifier()
        // The filter flag: the popup asks to confirm a filter change.
        phone.unitSends(0x0F, 0x00, 0x15, 3, 2, 0x00, 0x32) { phone.dialog?.isShowing == true }
        assertEquals(phone.app.getString(R.string.smartAirAlert_filterPopup), phone.textOf("alertTextButtons"))
        // Yes sends code 04 and no sends 05; the no button can still be tapped after yes, while
        // the flag stays set.
        assertEquals(listOf("7E 00 00 05 0A 08 01 04 00 7C"), phone.framesWrittenBy { phone.tap(phone.shown("yesButton")) })
        assertEquals(listOf("7E 00 00 05 0A 08 01 05 00 7C"), phone.framesWrittenBy { phone.tap(phone.shown("noButton")) })
        // Status 0x05 clears bit 4 of 0x15, the filter flag; the popup closes and the purifier
        // screen stays on top.
        phone.unitSends(0x0F, 0x00, 0x05, 3, 2, 0x00, 0x32) { phone.dialog == null }
        assertEquals("activities.SmartPureAirActivity", phone.top!!.localClassName)
    }

    @Test
    fun ignitionOffOrNoResponseClosesScreen() {
        val phone = connectedPhone().openPurifier()
        // Power byte 0x03 reports ignition off, which sends the screen back to home with the
        // vehicle-on toast.
        phone.unitSends(0x05, 0x03) { phone.top?.localClassName == "activities.HomeActivity" }
        assertEquals(phone.app.getString(R.string.ensure_vehicle_is_on), latestToastText())

        // 0x07 reports ignition on again so the screen can reopen; issue byte 0x20, the connection
        // flag, then closes it with the no-response toast.
        phone.unitSends(0x05, 0x07) { Constants.receivedData!!.systemReceivedIgnitionStatus == 1 }
        phone.openPurifier()
        phone.unitSends(0x0F, 0x20, 0x05, 3, 2, 0x00, 0x32) { phone.top?.localClassName == "activities.HomeActivity" }
        assertEquals(phone.app.getString(R.string.smartAirAlert_no_response), latestToastText())
    }
}
