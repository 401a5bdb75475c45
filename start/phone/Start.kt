/*
 * The start (README "Start"): launches the app as the phone would, with the head unit stand-in paired,
 * then reads a user's actions from standard input, one a line, on the screen in front:
 *   tap X | long X | drag X DX DY | back | home | open | wait MS | restart | unit HEX… | unit off | unit on
 * (X is a view's id name, its shown text or its content description). After each line it prints the screen
 * in front and saves a PNG of it as target/screens/NN-action.png. Run by start/start.sh; not a test
 * (surefire's default includes don't match it).
 */
package phone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    private val phone = Phone()
    private val dir = File("target/screens")
    private var n = 0
    private var lastToast: Any? = null

    @Test
    fun start() {
        dir.deleteRecursively()
        dir.mkdirs()
        phone.launch()
        show("launch")
        while (true) {
            val line = readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            try {
                act(line)
            } catch (e: Exception) {
                println("! ${e.javaClass.simpleName}: ${e.message}")
            }
            settle()
            show(line)
        }
    }

    private fun act(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        fun view(name: String) = phone.find(name) ?: throw IllegalArgumentException("no view \"$name\" in front")
        when (word) {
            "tap" -> phone.tap(view(rest))
            "long" -> phone.long(view(rest))
            "drag" -> {
                val w = rest.split(' ')
                phone.drag(view(w.dropLast(2).joinToString(" ")), w[w.size - 2].toFloat(), w.last().toFloat())
            }
            "back" -> phone.back()
            "home" -> phone.home()
            "open" -> phone.reopen()
            "wait" -> phone.elapse(rest.toLong())
            "restart" -> phone.restart()
            "unit" -> when (rest) {
                "off" -> phone.unit.off()
                "on" -> phone.unit.on()
                else -> phone.unit.send(rest.split(Regex("\\s+")).map { it.toInt(16).toByte() }.toByteArray())
            }
            else -> throw IllegalArgumentException("actions: tap X, long X, drag X DX DY, back, home, open, wait MS, restart, unit HEX…|off|on")
        }
    }

    /** Lets the app's Bluetooth threads deliver what they have: idles until the main looper stays quiet for 200 ms. */
    private fun settle() {
        // A link closed at either end ends the app's blocked read only once the pipe sees the unit's writing
        // thread gone (2 to 3 s; on a phone at once): wait for that, so what is printed shows the link as it is.
        phone.idleUntil { phone.unit.linked || !KiaApplicationClass.connectCommunicateObject.isConnectionEstablished }
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 3000
        var quiet = 0
        while (quiet < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            if (looper.isIdle) quiet++ else { quiet = 0; phone.idle() }
        }
    }

    private fun show(action: String) {
        val top = phone.top
        println("screen: " + (top?.javaClass?.simpleName ?: if (phone.background) "none (the app is in the background)" else "none (the app is closed)"))
        val dialog = phone.dialog
        if (dialog != null) println("dialog: " + texts(dialog.window!!.decorView))
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            println("toast: " + (toast.view?.findViewById<TextView>(R.id.toast_textView)?.text ?: ShadowToast.getTextOfLatestToast()))
            lastToast = toast
        }
        if (top == null) return
        println("texts: " + texts(top.window.decorView))
        val file = File(dir, "%02d-%s.png".format(n++, action.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-').take(40)))
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts [root] shows on screen, in order, each cut to 60 characters. */
    private fun texts(root: View): String {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().replace(Regex("[\\s\\p{Cntrl}]+"), " ").trim().take(60))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out.joinToString(" | ")
    }
}
