/*
 * STAND-IN, not the real device: the car's head unit, which can't be had here. Under Robolectric (the
 * phone's host) it is a paired Bluetooth audio/video device, and the RFCOMM socket that the app's
 * ConnectCommunicate opens to it is Robolectric's shadow socket, whose streams carry frames both ways.
 * When the app connects, it sends the status frames of a unit that is switched on; it prints every frame
 * the app writes, in hex, and keeps it in [written]; it sends what [send] hands it while the link lives.
 * [off] takes it out of reach (a live link drops, a connect fails), [on] brings it back.
 */
package headunit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.PipedOutputStream
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class HeadUnit(name: String = "Car head unit", address: String = "00:11:22:AA:BB:CC") {
    val device: BluetoothDevice
    /** Every frame the app wrote, oldest first. */
    val written = LinkedBlockingQueue<ByteArray>()
    private val outbox = LinkedBlockingQueue<ByteArray>()
    @Volatile private var inReach = true
    @Volatile private var socket: BluetoothSocket? = null

    init {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBluetoothClass(BluetoothClass(0x200420))
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(device))
        listen()
    }

    /** Whether the app's socket to the unit is connected: false once either end has closed it. */
    val linked: Boolean get() = socket?.isConnected == true

    /** Sends one frame (see [frame]) as soon as the link is up. */
    fun send(frame: ByteArray) = outbox.add(frame)

    @Synchronized
    fun off() {
        inReach = false
        socket?.close()
    }

    @Synchronized
    fun on() {
        if (!inReach) {
            inReach = true
            listen()
        }
    }

    /**
     * Readies the socket that the app's next createRfcommSocketToServiceRecord gets (Robolectric hands
     * out one shared socket, and a closed one fails to connect, so a fresh one is made) and serves it.
     */
    @Synchronized
    private fun listen() {
        ShadowBluetoothDevice.reset()
        val s = device.createRfcommSocketToServiceRecord(UUID)
        shadowOf(s).setOutputStream(object : PipedOutputStream() {
            override fun write(b: ByteArray, off: Int, len: Int) {
                val f = b.copyOfRange(off, off + len)
                println("unit <- " + hex(f))
                written.add(f)
            }

            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
        })
        socket = s
        Thread({ serve(s) }, "head unit").apply { isDaemon = true; start() }
    }

    @Synchronized
    private fun relisten(s: BluetoothSocket) {
        if (inReach && socket === s) listen()
    }

    private fun serve(s: BluetoothSocket) {
        while (!s.isConnected) {
            if (!inReach || socket !== s) return
            Thread.sleep(10)
        }
        val feeder = shadowOf(s).inputStreamFeeder
        // One write for all of them: a pipe write that fits its buffer is never split across reads.
        feeder.write(STATUS.reduce(ByteArray::plus))
        feeder.flush()
        while (s.isConnected && inReach) {
            outbox.poll(20, TimeUnit.MILLISECONDS)?.let { feeder.write(it); feeder.flush() }
        }
        // The end of this thread, the last that wrote into the pipe, ends the app's blocked read, as a
        // link that closes or drops would.
        relisten(s)
    }

    companion object {
        val UUID: UUID = java.util.UUID.fromString("be90b6d9-aeae-4d8d-b92b-615250f08ab9")

        /** 0x7E, a byte, the length of data + 0x7C (big-endian), data, 0x7C: as the app's handler cuts them. */
        fun frame(vararg data: Int): ByteArray {
            val body = data.map { it.toByte() } + 0x7C.toByte()
            return (listOf(0x7E.toByte(), 0, (body.size shr 8).toByte(), body.size.toByte()) + body).toByteArray()
        }

        fun text(s: String, size: Int): IntArray = s.toByteArray().copyOf(size).map { it.toInt() }.toIntArray()

        fun hex(b: ByteArray) = b.joinToString(" ") { "%02X".format(it) }

        /** A unit that is on, in the order the decoder wants (platform, then sources, then radio). */
        val STATUS = listOf(
            frame(0x01, 0x02, 0x04, 0x1F, 0x0F, *text("Demo car", 31), *text("194", 3)), // AV, 4 speakers, all features and bands
            frame(0x07, 0xB1, 0x4A), // USB, BT audio, BT audio 2 there; USB video there; USB and BT supported
            frame(0x06, 8), // FM
            frame(0x03, 0x24, 0x86, 0x00, *text("Demo FM", 128), 0x01), // 93.50, signal 1, no scan
            frame(0x04, 0x01, 0x05, *text("Demo song", 128), *text("Demo artist", 128)), // playing, UTF-8
            frame(0x05, 0x07), // power, AV, ignition
            frame(0x08, 0x08), // ACC on
            frame(0x0B, 0), // remote control not locked
            frame(0x02, 20 shl 1), // volume 20, not muted
            frame(0x09, 10, 10, 10, 10, 10, 1), // tones, fader and balance centred; preset 1
            frame(0x0E, 0x02, 3, 0x10, 4, 0x10), // mood lamp on, colour 3, glow 4, brightness 4
            frame(0x0F, 0x00, 0x05, 3, 2, 0x00, 0x32), // purifier on, auto, fan 3, clean 2, quality 50
            frame(0x11, 0), // quiet mode off
            frame(0x0A, 1),
            frame(0x0C, 0),
            frame(0x0D, 1)
        )
    }
}
