/*
 * Shows bass, middle and treble levels as vertical seek bars with plus and minus buttons, and
 * sends a ten-byte tone frame over the established connection when the user changes a band. The
 * single array toneTabSendByte gets its fixed bytes in onCreateView. After that, each seek bar
 * listener and onClick overwrite only bytes 6 and 7 before the frame is written. Displayed numbers
 * are the stored level minus 10, so a stored 10 reads "0". equaliserTabRefresh copies the latest
 * levels from Constants.receivedData into the seek bars and sets which step buttons are usable. It
 * runs on resume and through refreshData, which other code reaches through the companion listener
 * registered in onCreateView.
 */
package kia.india.kiauvolite.fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView
import kia.india.kiauvolite.customUI.VerticalSeekBar

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class EqualiserFragment : Fragment(), RefreshListener, View.OnClickListener {


    private lateinit var equaliserFragmentView: View
    /**
     * Shared outgoing frame; because every control rewrites the same bytes 6 and 7, a write always
     * carries whichever band was set last.
     */
    var toneTabSendByte: ByteArray = ByteArray(10)

    private lateinit var center: TextView
    private lateinit var bassMinus : ImageButton
    private lateinit var bassPlus : ImageButton
    private lateinit var middleMinus : ImageButton
    private lateinit var middlePlus : ImageButton
    private lateinit var trebleMinus : ImageButton
    private lateinit var treblePlus : ImageButton
    /**
     * Last progress reported by each seek bar; the default 10 displays as 0 after the minus-10
     * offset.
     */
    var bassValue: Int = 10
    var middleValue: Int  = 10
    var trebleValue: Int  = 10

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment EqualiserFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            EqualiserFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

        /**
         * Static slot holding the fragment whose view is currently alive, so code outside the
         * fragment can call refreshData on it.
         */
        var equaliserRefreshInterfaceImplementListener :  RefreshListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        equaliserFragmentView = inflater.inflate(R.layout.fragment_equaliser, container, false)

        // Registered only once the view exists, because refreshing needs requireView to succeed.
        equaliserRefreshInterfaceImplementListener = this
        center = equaliserFragmentView.findViewById<TextView>(R.id.center_for_all_seekbars)
        bassMinus = equaliserFragmentView.findViewById<ImageButton>(R.id.bass_minus)
        bassPlus = equaliserFragmentView.findViewById<ImageButton>(R.id.bass_plus)
        middleMinus = equaliserFragmentView.findViewById<ImageButton>(R.id.middle_minus)
        middlePlus = equaliserFragmentView.findViewById<ImageButton>(R.id.middle_plus)
        trebleMinus = equaliserFragmentView.findViewById<ImageButton>(R.id.treble_minus)
        treblePlus = equaliserFragmentView.findViewById<ImageButton>(R.id.treble_plus)

        center.setOnClickListener(this)

        bassMinus.setOnClickListener(this)
        bassPlus.setOnClickListener(this)

        middleMinus.setOnClickListener(this)
        middlePlus.setOnClickListener(this)

        trebleMinus.setOnClickListener(this)
        treblePlus.setOnClickListener(this)


        // Fixed frame bytes; bytes 6 and 7 carry the band and its value
        toneTabSendByte[0]=Constants.START
        toneTabSendByte[1]=0x00
        toneTabSendByte[2]=0x00
        toneTabSendByte[3]=0x05
        toneTabSendByte[4]=0x00
        toneTabSendByte[5]=Constants.SOUND_TONE
        toneTabSendByte[8]=0xFF.toByte()
        toneTabSendByte[9]=Constants.END
        return equaliserFragmentView
    }

    override fun onResume() {
        super.onResume()

        // The !! throws if no data has been received yet; for example, a stored bass of 13 shows
        // "3".
        equaliserFragmentView.findViewById<CustomTextView>(R.id.bass_progress_textview).text = (Constants.receivedData!!.soundReceivedBassStatus - 10).toString()
        equaliserFragmentView.findViewById<CustomTextView>(R.id.middle_progess_textview).text = (Constants.receivedData!!.soundReceivedMiddleStatus - 10).toString()
        equaliserFragmentView.findViewById<CustomTextView>(R.id.treble_progress_textview).text = (Constants.receivedData!!.soundReceivedTrebleStatus - 10).toString()

        // Listeners are reattached on every resume, replacing the previous ones, and they capture
        // this fragment's view and frame.
        equaliserFragmentView.findViewById<VerticalSeekBar>(R.id.bass_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                bassValue = progress
                equaliserFragmentView.findViewById<CustomTextView>(R.id.bass_progress_textview).text = (bassValue - 10).toString()
                Log.d("bass", "after change " + (bassValue -10).toString())

                toneTabSendByte[6]=0x01
                // The raw progress is sent, not the displayed value; for example, progress 15
                // sends byte 15 while the label reads "5".
                toneTabSendByte[7]=bassValue.toByte()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Sending only on release means a drag across many positions writes one frame with
                // the final value; with no connection, the safe call writes nothing.
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(toneTabSendByte)
            }
        })

        equaliserFragmentView.findViewById<VerticalSeekBar>(R.id.middle_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // onProgressChanged also runs when setProgress changes the value from code, so a
                // refresh updates these labels and rewrites bytes 6 and 7 too.
                middleValue = progress
                equaliserFragmentView.findViewById<CustomTextView>(R.id.middle_progess_textview).text = (middleValue -10).toString()


                toneTabSendByte[6]=0x02
                toneTabSendByte[7]=middleValue.toByte()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(toneTabSendByte)
            }
        })

        equaliserFragmentView.findViewById<VerticalSeekBar>(R.id.treble_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                trebleValue = progress
                equaliserFragmentView.findViewById<CustomTextView>(R.id.treble_progress_textview).text = (trebleValue - 10).toString()

                toneTabSendByte[6]=0x03
                toneTabSendByte[7]=trebleValue.toByte()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(toneTabSendByte)
            }
        })
        // Called after the listeners are attached, so setting progress here also refreshes the
        // three labels.
        equaliserTabRefresh()
    }

    /**
     * Forwards to the listener if one is set; with no listener the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.center_for_all_seekbars -> {
                // Center uses band code 0 instead of 1 to 3, with 0xFF in the value byte.
                toneTabSendByte[6]=0x00
                toneTabSendByte[7]=0xFF.toByte()
            }

            R.id.bass_minus -> {


                toneTabSendByte[6]=0x01
                // Steps are computed from the last received level, not from bassValue; with a
                // stored 10, every tap sends 9 until new data arrives and a refresh runs.
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedBassStatus - 1).toByte()
            }
            R.id.bass_plus -> {
                toneTabSendByte[6]=0x01
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedBassStatus + 1).toByte()
            }
            R.id.middle_minus -> {
                toneTabSendByte[6]=0x02
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedMiddleStatus - 1).toByte()
            }
            R.id.middle_plus -> {
                toneTabSendByte[6]=0x02
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedMiddleStatus + 1).toByte()
            }
            R.id.treble_minus -> {
                toneTabSendByte[6]=0x03
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedTrebleStatus - 1).toByte()
            }
            R.id.treble_plus -> {
                toneTabSendByte[6]=0x03
                toneTabSendByte[7]=(Constants.receivedData!!.soundReceivedTrebleStatus + 1).toByte()
            }


        }
        // A single write after the when sends the band and value chosen by the branch that
        // matched.
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(toneTabSendByte)
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * RefreshListener entry point; it simply reruns the same view sync used on resume.
     */
    override fun refreshData() {
        equaliserTabRefresh()
    }



    /**
     * requireView throws if the view is gone, which is why onDestroyView unregisters this
     * instance. All six buttons are first reset to enabled at full alpha, so a button dimmed at an
     * end recovers once the level moves away from it.
     */
    private fun equaliserTabRefresh() {
        Log.d("bass", "default value " + Constants.receivedData!!.soundReceivedBassStatus)
        requireView().findViewById<VerticalSeekBar>(R.id.bass_seekbar).setProgress(Constants.receivedData!!.soundReceivedBassStatus)
        requireView().findViewById<VerticalSeekBar>(R.id.middle_seekbar).setProgress(Constants.receivedData!!.soundReceivedMiddleStatus)
        requireView().findViewById<VerticalSeekBar>(R.id.treble_seekbar).setProgress(Constants.receivedData!!.soundReceivedTrebleStatus)

        requireView().findViewById<ImageButton>(R.id.bass_minus).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.bass_plus).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.treble_minus).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.treble_plus).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.middle_minus).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.middle_plus).isEnabled = true

        requireView().findViewById<ImageButton>(R.id.bass_minus).setImageAlpha(0xFF)
        requireView().findViewById<ImageButton>(R.id.bass_plus).setImageAlpha(0xFF)
        requireView().findViewById<ImageButton>(R.id.treble_minus).setImageAlpha(0xFF)
        requireView().findViewById<ImageButton>(R.id.treble_plus).setImageAlpha(0xFF)
        requireView().findViewById<ImageButton>(R.id.middle_minus).setImageAlpha(0xFF)
        requireView().findViewById<ImageButton>(R.id.middle_plus).setImageAlpha(0xFF)

        // Disable and dim the buttons at the ends of the 0..20 range
        if (Constants.receivedData!!.soundReceivedBassStatus == 0)
        {
            requireView().findViewById<ImageButton>(R.id.bass_minus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.bass_minus).setImageAlpha(0x7D)
        }

        // 0x14 is 20, the top of the range, so plus is disabled and dimmed to alpha 0x7D; minus
        // stays enabled.
        if (Constants.receivedData!!.soundReceivedBassStatus == 0x14)
        {
            requireView().findViewById<ImageButton>(R.id.bass_plus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.bass_plus).setImageAlpha(0x7D)
        }
        if (Constants.receivedData!!.soundReceivedTrebleStatus == 0)
        {
            requireView().findViewById<ImageButton>(R.id.treble_minus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.treble_minus).setImageAlpha(0x7D)
        }

        if (Constants.receivedData!!.soundReceivedTrebleStatus == 0x14)
        {
            requireView().findViewById<ImageButton>(R.id.treble_plus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.treble_plus).setImageAlpha(0x7D)
        }

        if (Constants.receivedData!!.soundReceivedMiddleStatus == 0)
        {
            requireView().findViewById<ImageButton>(R.id.middle_minus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.middle_minus).setImageAlpha(0x7D)
        }

        if (Constants.receivedData!!.soundReceivedMiddleStatus == 0x14)
        {
            requireView().findViewById<ImageButton>(R.id.middle_plus).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.middle_plus).setImageAlpha(0x7D)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared only if it still points here, so a newer instance that already registered itself
        // is not unhooked.
        if (equaliserRefreshInterfaceImplementListener == this) equaliserRefreshInterfaceImplementListener = null
    }
}
