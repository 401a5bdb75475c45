/*
 * The host's part of the start: Robolectric stands for the phone. It launches the app from its manifest's
 * launcher, with Bluetooth on and the head unit stand-in (stubs/headunit) paired, and follows the screens
 * the app starts and finishes as a back stack. A user's touches, back and the clock go through it; an
 * intent for another app is handed to [otherApp], not opened.
 */
package phone

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Picture
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import headunit.HeadUnit
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.ReceivedData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class Phone(var otherApp: (Intent) -> Unit = { println("intent for another app: $it") }) {
    val app = RuntimeEnvironment.getApplication()
    val unit = HeadUnit()
    val stack = ArrayList<ActivityController<out Activity>>()
    /** True from [home] until [reopen]: no screen of the app is in front. */
    var background = false
        private set
    val top: Activity? get() = if (background) null else stack.lastOrNull()?.get()

    init {
        // A new phone starts the app in a new process; the unit's state the app holds lives in a static,
        // which outlives a Robolectric test, so it starts afresh here.
        Constants.receivedData = ReceivedData()
    }

    /** The dialog in front of the top screen, if one shows. */
    val dialog: Dialog?
        get() = top?.let { t -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it).let { o -> o == null || o == t } } }

    /** The activity a dialog belongs to (AppCompat's dialogs wrap it in their context and set no owner). */
    private fun owner(d: Dialog): Activity? {
        var c = d.ownerActivity ?: d.context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        return c as? Activity
    }

    /** Starts the app as its icon would: the MAIN/LAUNCHER activity of the manifest. */
    fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(intent)
        idle()
    }

    /**
     * The app is closed and started again from its icon: its screens and dialogs go, its link to the unit
     * closes (seen by the app as lost while nothing is in front) and the unit's state it held is forgotten,
     * as by a new process; stored data (SharedPreferences) stays.
     */
    fun restart() {
        if (!background) stack.lastOrNull()?.pause()?.stop()
        background = false
        while (stack.isNotEmpty()) stack.removeAt(stack.lastIndex).destroy()
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        val link = KiaApplicationClass.connectCommunicateObject.mEstablishedConnection
        link?.cancel()
        link?.join(5000)
        idle()
        Constants.receivedData = ReceivedData()
        launch()
    }

    /** The phone's home button: the screen in front pauses and stops, and the app stays in the background. */
    fun home() {
        if (background) return
        stack.lastOrNull()?.pause()?.stop()
        background = true
        idle()
    }

    /** The user comes back to the app from the recent apps: the screen in front restarts and resumes. */
    fun reopen() {
        if (!background) return
        background = false
        stack.lastOrNull()?.restart()?.resume()?.topActivityResumed(true)
        idle()
    }

    /** Runs what the main thread has due and follows the screens started and finished meanwhile. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        follow()
    }

    /** The clock moves on by [ms]. */
    fun elapse(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        follow()
    }

    /** Idles until [done] holds, letting the app's Bluetooth threads run; false after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) {
                if (intent.component?.packageName == app.packageName) open(intent) else otherApp(intent)
                continue
            }
            val finishing = stack.lastOrNull { it.get().isFinishing } ?: return
            close(finishing)
        }
    }

    private fun open(intent: Intent) {
        stack.lastOrNull()?.pause()
        val below = stack.lastOrNull()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        below?.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun close(c: ActivityController<out Activity>) {
        val wasTop = c === stack.last()
        stack.remove(c)
        if (wasTop && !background) {
            c.pause()
            stack.lastOrNull()?.restart()?.resume()?.topActivityResumed(true)
            c.stop()
        }
        c.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The view whose id name, or whose shown text (or content description, as for the toolbar's buttons), is
     * [name]: in the dialog in front while one shows (it takes every touch), else on the screen.
     */
    fun find(name: String): View? {
        val root = (dialog?.window ?: top?.window)?.decorView ?: return null
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return byText(root, name)
    }

    private fun byText(v: View, text: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text || v.contentDescription?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) byText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    fun tap(v: View) {
        touch(v, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(v, MotionEvent.ACTION_UP, 0f, 0f)
        frames(600)
    }

    fun long(v: View) {
        touch(v, MotionEvent.ACTION_DOWN, 0f, 0f)
        elapse(ViewConfiguration.getLongPressTimeout() + 100L)
        touch(v, MotionEvent.ACTION_UP, 0f, 0f)
        frames(600)
    }

    fun drag(v: View, dx: Float, dy: Float) {
        touch(v, MotionEvent.ACTION_DOWN, 0f, 0f)
        for (i in 1..10) touch(v, MotionEvent.ACTION_MOVE, dx * i / 10, dy * i / 10)
        touch(v, MotionEvent.ACTION_UP, dx, dy)
        frames(600)
    }

    /**
     * The clock moves on by [ms] in drawn 16 ms frames: a touch's animations (a page settling, the drawer
     * sliding) advance only as the screen is drawn, and end before the user looks.
     */
    private fun frames(ms: Long) = repeat((ms / 16).toInt()) {
        elapse(16)
        top?.window?.decorView?.let { Picture().apply { it.draw(beginRecording(it.width, it.height)); endRecording() } }
    }

    /**
     * Sent to the window's root at the middle of [v], as a finger would, so it lands on what lies on top. The
     * middle is taken in the parent, which a view's rotation leaves in place.
     */
    private fun touch(v: View, action: Int, dx: Float, dy: Float) {
        val parent = v.parent as View
        val at = IntArray(2)
        parent.getLocationInWindow(at)
        val x = at[0] - parent.scrollX + (v.left + v.right) / 2f + v.translationX + dx
        val y = at[1] - parent.scrollY + (v.top + v.bottom) / 2f + v.translationY + dy
        val now = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(now, now, action, x, y, 0)
        v.rootView.dispatchTouchEvent(e)
        e.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Back: to the dialog in front if one shows, else to the screen. */
    fun back() {
        val d = dialog
        if (d != null) {
            d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        } else {
            top?.onBackPressed()
        }
        frames(600)
    }
}
