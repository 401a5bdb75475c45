package kia.india.kiauvolite

import android.graphics.drawable.Drawable
import android.view.View
import headunit.HeadUnit
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import phone.Phone

/** The view [name] (an id name or a shown text, as Phone.find takes); fails naming the screen if none. */
fun Phone.shown(name: String): View = find(name) ?: error("no view $name on ${top?.localClassName}")

/** The frames the app writes to the unit while [action] runs (what it wrote before is dropped). */
fun Phone.writes(action: Phone.() -> Unit): List<ByteArray> {
    unit.written.clear()
    action()
    idle()
    return generateSequence { unit.written.poll() }.toList()
}

/** The same frames, in hex. */
fun Phone.framesWrittenBy(action: () -> Unit): List<String> = writes { action() }.map(HeadUnit::hex)

/** Byte 6 (the command or value) of each frame written by a tap on [name]. */
fun Phone.tapSends(name: String): List<Int> = writes { tap(find(name)!!) }.map { it[6].toInt() and 0xFF }

/** The unit sends [frames]; idles until the app has applied them ([applied] holds). */
fun Phone.receive(vararg frames: ByteArray, applied: ReceivedData.() -> Boolean) {
    frames.forEach { unit.send(it) }
    assertTrue("frames not applied", idleUntil(10_000) { Constants.receivedData!!.applied() })
}

/** The unit sends one status frame (opcode, data); idles until [applied] holds. */
fun Phone.unitSends(vararg data: Int, applied: () -> Boolean) = receive(HeadUnit.frame(*data)) { applied() }

/** The resource a drawable was loaded from (0 when none). */
val Drawable?.resId: Int get() = if (this == null) 0 else shadowOf(this).createdFromResId
