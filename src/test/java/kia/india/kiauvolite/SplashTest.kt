/*
 * Checks the launch screen's three ways out. On a first launch, the terms dialog, the onboarding
 * pager and Home follow in order. Declining or backing out of the terms leaves no screen. A later
 * launch goes Home after a delay and finishes itself.
 */
package kia.india.kiauvolite

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import kia.india.kiauvolite.activities.HomeActivity
import kia.india.kiauvolite.activities.SplashActivity
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import phone.Phone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun firstLaunchShowsTermsThenGuideThenHome() {
        // setup takes the splash through create, start and resume, which on a first launch shows
        // the terms at once.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val terms = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(terms.isShowing)
        terms.findViewById<View>(R.id.yesButton)!!.performClick()
        assertEquals(View.VISIBLE, splash.onBoarding.visibility)
        assertEquals(4, splash.pager.adapter!!.count)
        splash.nextTextView.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineOrBackOnTheTermsClosesTheApp() {
        // Each way out runs on its own fresh Phone, so the second case starts from an open app.
        for (leave in listOf<Phone.() -> Unit>({ tap(find("noButton")!!) }, { back() })) {
            val phone = Phone()
            phone.launch()
            phone.leave()
            assertEquals(null, phone.top)
        }
    }

    @Test
    fun laterLaunchGoesHomeAfterOneSecond() {
        // With the stored first-login flag false, the splash skips the terms and waits instead.
        kia.india.kiauvolite.utils.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setIsFirstLogin(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moving the main looper's clock by 1000 ms is enough for the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
