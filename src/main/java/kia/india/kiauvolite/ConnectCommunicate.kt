/*
 * Connects to a Bluetooth device over an RFCOMM socket and then reads from it on background
 * threads. Progress and data go back to the Handler given at construction. connectInfotainment
 * sends STATE_CONNECTING and starts EstablishConnection, which blocks in connect(). On success
 * that thread sends STATE_CONNECTED and starts EstablishedConnection, which loops on reads and
 * posts each chunk as MESSAGE_READ. On failure it sends STATE_CONNECTION_FAIL and no reader
 * starts. isConnectionEstablished and the two thread fields are written from these worker threads.
 * Writing and closing go through mEstablishedConnection, which exists only after a successful
 * connect.
 */
package kia.india.kiauvolite

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

import kia.india.kiauvolite.Constants.Companion.DEVICE_NAME
import kia.india.kiauvolite.Constants.Companion.MESSAGE_READ
import kia.india.kiauvolite.Constants.Companion.MESSAGE_STATE_CHANGE
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTED
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTING
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTION_FAIL
import kia.india.kiauvolite.Constants.Companion.STATE_CONNECTION_LOST

class ConnectCommunicate(context:Context, handler: Handler) {
    /**
     * Every status and data message goes to this handler. For state changes the STATE_* value is
     * in arg1.
     */
    var handler:Handler
    /**
     * Set true after connect() succeeds, and false when connect fails or a later read throws.
     * EstablishConnection reads it to decide whether to start the reader thread.
     */
    var isConnectionEstablished:Boolean = false
    /**
     * Stays null until a connect succeeds, so write and cancel can only be reached through it
     * after that point.
     */
    var mEstablishedConnection: EstablishedConnection? = null
    /**
     * Holds the connecting thread only while it runs, because its run() sets this back to null
     * when it finishes.
     */
    var mEstablishConnection: EstablishConnection? = null
    init {
        this.handler=handler
    }
    fun connectInfotainment(bluetoothDevice: BluetoothDevice) {
        // The socket is only created here. The service lookup for this UUID and the actual link
        // both happen later, in connect() on the worker thread.
        val btSocket: BluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("be90b6d9-aeae-4d8d-b92b-615250f08ab9"))
        val msg_type = handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, -1)
        val bundle = Bundle()
        // The device name goes into the bundle under DEVICE_NAME so the receiver can show which
        // device is connecting.
        bundle.putString(DEVICE_NAME, bluetoothDevice.name)
        msg_type.data = bundle
        handler.sendMessage(msg_type)
        mEstablishConnection = EstablishConnection(bluetoothDevice, btSocket)
        // Connecting runs on its own thread because BluetoothSocket.connect() blocks until it
        // succeeds or throws.
        mEstablishConnection!!.start()
    }
    inner class EstablishConnection(private val device: BluetoothDevice, private val bluetoothSocket: BluetoothSocket) : Thread() {
        override fun run() {
            try {
                bluetoothSocket.connect()
                isConnectionEstablished = true
                val msgType = handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1)
                val bundle = Bundle()
                bundle.putString(DEVICE_NAME, device.name)
                msgType.data = bundle
                handler.sendMessage(msgType)
            } catch (ioException: IOException) {
                isConnectionEstablished = false
                val errorMessage = handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTION_FAIL, -1)
                // No device name is attached on failure; only arg1 carries STATE_CONNECTION_FAIL.
                errorMessage.sendToTarget()
            }
            //setting the mEstablishConnection Thread to Null
            mEstablishConnection = null
            // The reader thread reuses this same connected socket and is started only on success.
            if (isConnectionEstablished) {
                mEstablishedConnection = EstablishedConnection(bluetoothSocket)
                mEstablishedConnection?.start()
            }
        }
    }
    inner class EstablishedConnection(private val bluetoothSocket: BluetoothSocket) : Thread() {
        /**
         * Both streams are taken once, in the constructor, which runs on the connecting thread
         * before run() starts.
         */
        private val inputStream: InputStream?
        private val outputStream: OutputStream?
        init {
            this.inputStream = bluetoothSocket.inputStream
            this.outputStream = bluetoothSocket.outputStream
        }
        override fun run() {
            var numberOfBytes: Int
                    while (true) {
                        try {
                            // A new 1024-byte array is made for each read because the array itself
                            // is the message's obj. Reusing one would let the next read overwrite
                            // bytes the handler has not handled yet.
                            val receivedInput = ByteArray(1024)
                            numberOfBytes = inputStream!!.read(receivedInput)
                            // Only the first numberOfBytes entries are valid. If read returns 12,
                            // arg1 is 12 and entries 12 to 1023 stay zero.
                            val readMsg = handler.obtainMessage(MESSAGE_READ, numberOfBytes, -1, receivedInput)
                            readMsg.sendToTarget()
                        } catch (e: IOException) {
                            Log.e("disconnected", "done")
                            isConnectionEstablished = false
                            val readMsg = handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTION_LOST, -1)
                            readMsg.sendToTarget()
                            break
                        }
                    }
        }
        fun write(buffer: ByteArray) {
            // The buffer needs at least 9 bytes, because indices 4 to 8 are logged outside the try
            // block.
            Log.d("Opcodes Sent Byte",
                    "Current Source(4) ${buffer[4]} Command(5) ${buffer[5]} Info(6) ${buffer[6]} etc(7) ${buffer[7]} etc2(8) ${buffer[8]}")
            try{
                // Write failures are only logged, so the caller gets no sign that the bytes were
                // not sent.
                outputStream?.write(buffer)
            }catch(exception:Exception){
                Log.d("App Crash", exception.toString())
            }
        }
        fun cancel() {
            try {
                // Closing the socket makes the blocked read in run() throw, which ends the reader
                // loop.
                bluetoothSocket.close()
            } catch (e: Exception) {
                Log.d("App Crash", e.toString())
            }
        }
    }
}
