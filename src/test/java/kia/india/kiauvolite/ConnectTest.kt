package kia.india.kiauvolite

import kia.india.kiauvolite.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import phone.Phone
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun switchListsUnitAndTapConnects() {
        val phone = Phone()
        SessionManager.getInstance(phone.app).setIsFirstLogin(false)
        phone.launch()
        phone.elapse(1000)
        assertEquals("activities.HomeActivity", phone.top!!.localClassName)
        phone.tap(phone.find("switch_bt_home")!!)
        phone.tap(phone.find("Car head unit")!!)
        assertTrue(phone.idleUntil { (phone.find("song_label_main_text") as TextView).text == "93.5" })
        assertEquals("FM", (phone.find("song_label_sub_text") as TextView).text)
    }
}
