/*
 * Opens Home's navigation drawer and checks where each item leads. Setup marks first login done,
 * launches the app and waits past the splash to Home. Intents the app sends to other apps are
 * collected in elsewhere instead of being started, so website and share can be checked without
 * leaving the app.
 */
package kia.india.kiauvolite

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kia.india.kiauvolite.activities.SideBarScreensActivity
import kia.india.kiauvolite.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

/** The drawer of Home. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Every intent aimed outside the app, in the order sent.
     */
    private val elsewhere = ArrayList<Intent>()
    private lateinit var phone: Phone

    @Before
    fun home() {
        phone = Phone { elsewhere += it }
        SessionManager.getInstance(phone.app).setIsFirstLogin(false)
        phone.launch()
        phone.elapse(1000)
    }

    /** Opens the drawer with the toolbar's menu button and picks [item]. */
    private fun pick(item: String) {
        // The menu button is found by its content description, the drawer-open string.
        phone.tap(phone.find(phone.app.getString(R.string.navigation_drawer_open))!!)
        phone.tap(phone.find(item)!!)
        phone.elapse(1000)
    }

    /** Picks [item] and checks that the side bar screen opened for it, with its title. */
    private fun sideBar(item: String) {
        pick(item)
        // The extra must equal the item text itself, because the side bar screen matches it
        // against its string resources.
        assertEquals(item, (phone.top as SideBarScreensActivity).intent.getStringExtra("for"))
        assertEquals(item, phone.textOf("titleTextView"))
    }

    @Test
    fun guidesAndAboutOpenTheSideBarScreenWithTheirContent() {
        sideBar("Control guide")
        // The control guide lists 10 rows; the connection guide below lists 5.
        assertEquals(10, (phone.find("sideBarRecyclerView") as RecyclerView).adapter!!.itemCount)
        assertNotNull(phone.find("Connection Establishment"))
        // Back returns to Home so the drawer can be opened again.
        phone.back()
        sideBar("Connection guide")
        assertEquals(5, (phone.find("sideBarRecyclerView") as RecyclerView).adapter!!.itemCount)
        assertNotNull(phone.find("1. Turn on Bluetooth on your phone."))
        phone.back()
        sideBar("About")
        assertEquals(View.VISIBLE, phone.find("aboutTextView")!!.visibility)
        assertTrue(phone.textOf("aboutTextView").endsWith("Version 1.9.4"))
    }

    @Test
    fun websiteAndShareGoToOtherApps() {
        pick("Website")
        assertEquals(Intent.ACTION_VIEW, elsewhere.single().action)
        assertTrue(elsewhere.single().data!!.scheme!!.startsWith("http"))
        pick("Share")
        // last, not single: the website intent from the previous pick is still in the list.
        val chooser = elsewhere.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain"), listOf(share.action, share.type))
        assertEquals(phone.app.getString(R.string.share_text_string), share.getStringExtra(Intent.EXTRA_TEXT))
        // Neither item opened a screen of its own, so Home is alone on the stack.
        assertEquals(1, phone.stack.size)
    }
}
