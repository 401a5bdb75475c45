/*
 * Checks that a newly shown toast cancels the one before it and that none shows while the app is
 * paused. A quiet-mode frame received in the background adds no toast, and the same frame after
 * resuming adds exactly one.
 */
package kia.india.kiauvolite

import headunit.HeadUnit.Companion.frame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** One toast at a time, none while the app is in the background. */
@RunWith(RobolectricTestRunner::class)
class ToastTest {
    @Test
    fun aToastReplacesTheShownOneAndNoneShowsInTheBackground() {
        val phone = connectedPhone()
        // The first toast shown and the latest one: showing the latest cancelled the first.
        val connecting = shadowOf(phone.app).shownToasts.first()
        val connected = ShadowToast.getLatestToast()
        assertEquals("Connected to Car head unit", latestToastText())
        assertTrue(shadowOf(connecting).isCancelled)
        assertFalse(shadowOf(connected).isCancelled)

        val home = phone.stack.last()
        home.pause() // the app goes to the background
        val shown = ShadowToast.shownToastCount()
        phone.unit.send(frame(0x11, 1)) // quiet mode on: a toast in the foreground
        assertTrue(phone.idleUntil { Constants.receivedData!!.quietModeStatus == 1 })
        assertEquals(shown, ShadowToast.shownToastCount())
        // Going to the background also cancelled the toast still showing.
        assertTrue(shadowOf(connected).isCancelled)

        home.resume()
        phone.unit.send(frame(0x11, 1))
        assertTrue(phone.idleUntil { ShadowToast.shownToastCount() == shown + 1 })
        assertEquals(phone.app.getString(R.string.alert_quiet), latestToastText())
    }
}
