/*
 * Lets the user pick one of six mood-lamp colour themes, set its brightness and switch music
 * linking on or off, and sends each choice over the established connection as a 10-byte frame. The
 * frame is built once in onCreateView and only index 8 changes afterwards, so every handler shares
 * it and writes the whole array. On resume, refreshData reloads the controls from
 * Constants.receivedData and outlines the active theme. While its view exists, the fragment is
 * registered in the companion field so other code can ask it to refresh.
 */
package kia.india.kiauvolite.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView

private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"

class ColorThemeFragment : Fragment(), RefreshListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var colorThemeFragmentView: View
    private lateinit var buttonParty: LinearLayout
    private lateinit var buttonHey: LinearLayout
    private lateinit var buttonTravel: LinearLayout
    private lateinit var buttonRomance: LinearLayout
    private lateinit var buttonMidNight: LinearLayout
    private lateinit var buttonCafe: LinearLayout
    private lateinit var seekBarColor: SeekBar
    private lateinit var musicSwitch: SwitchCompat
    /**
     * Holds the slider position plus one, so it is at least 1 and shows the same number as the
     * brightness label.
     */
    private var moodLampBrightness: Int = 0
    /**
     * Fixed frame bytes are filled in onCreateView, and each handler then overwrites only index 8
     * before writing.
     */
    private val moodLampSendByte = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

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
        colorThemeFragmentView = inflater.inflate(R.layout.fragment_color_theme, container, false)
        // Registered here and cleared in onDestroyView, so callers reach this fragment only while
        // its views are bound.
        colorThemeRefreshInterfaceImplementListener = this

        // Fixed frame bytes around the command byte at index 8
        moodLampSendByte[0] = Constants.START
        moodLampSendByte[1] = 0x00
        moodLampSendByte[2] = 0x00
        moodLampSendByte[3] = 0x05
        moodLampSendByte[4] = 0x00
        moodLampSendByte[5] = Constants.SOUND_MOOD
        moodLampSendByte[6] = 0x01
        moodLampSendByte[7] = Constants.MOOD_COLOR
        moodLampSendByte[9] = Constants.END

        buttonParty = colorThemeFragmentView.findViewById(R.id.party)
        buttonHey = colorThemeFragmentView.findViewById(R.id.hey)
        buttonTravel = colorThemeFragmentView.findViewById(R.id.travel)
        buttonRomance = colorThemeFragmentView.findViewById(R.id.romance)
        buttonMidNight = colorThemeFragmentView.findViewById(R.id.midnight)
        buttonCafe = colorThemeFragmentView.findViewById(R.id.cafe)
        seekBarColor = colorThemeFragmentView.findViewById(R.id.seekBarColor)
        musicSwitch = colorThemeFragmentView.findViewById(R.id.switchMusicColor)
        buttonParty.setOnClickListener(this)
        buttonHey.setOnClickListener(this)
        buttonTravel.setOnClickListener(this)
        buttonRomance.setOnClickListener(this)
        buttonMidNight.setOnClickListener(this)
        buttonCafe.setOnClickListener(this)
        seekBarColor.setOnSeekBarChangeListener(this)
        musicSwitch.setOnCheckedChangeListener(this)

        return colorThemeFragmentView
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking isPressed means only a user touch sends a command; refreshData setting
        // isChecked also fires this callback but sends nothing.
        if (musicSwitch.isPressed) {
            if (isChecked)
                moodLampSendByte[8] = Constants.MUSIC_ON
            else
                moodLampSendByte[8] = Constants.MUSIC_OFF
            // If no connection is established, the safe call skips the write and the choice is not
            // sent.
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is zero-based and brightness is one-based. For example, progress 2 gives
        // brightness 3.
        moodLampBrightness = progress.plus(1)
        // This also runs when refreshData sets the progress in code, so the label stays in sync
        // without sending anything.
        requireView().findViewById<CustomTextView>(R.id.colorBrightness).text =
            moodLampBrightness.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Sends only when the user lifts off the slider, not on every step. For example,
        // brightness 3 gives 0x12 + 3 = 0x15.
        moodLampSendByte[8] = (0x12 + moodLampBrightness).toByte()
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
    }

    /**
     * Each theme button writes its own command byte into index 8. An id not listed leaves index 8
     * as it was, and that value is still written.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.party -> {
                moodLampSendByte[8] = Constants.COLOR_PARTY
            }
            R.id.hey -> {
                moodLampSendByte[8] = Constants.COLOR_HEY
            }
            R.id.travel -> {
                moodLampSendByte[8] = Constants.COLOR_TRAVEL
            }
            R.id.romance -> {
                moodLampSendByte[8] = Constants.COLOR_ROMANCE
            }
            R.id.midnight -> {
                moodLampSendByte[8] = Constants.COLOR_MIDNIGHT
            }
            R.id.cafe -> {
                moodLampSendByte[8] = Constants.COLOR_CAFE
            }
        }
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
    }

    override fun refreshData() {
        // Constants.receivedData must be non-null here, otherwise !! throws. Stored brightness b
        // becomes progress b - 1, which onProgressChanged turns back into b.
        seekBarColor.progress = Constants.receivedData!!.moodColorBrightness - 1
        musicSwitch.isChecked = Constants.receivedData!!.moodColorMusicPlus == 1
        // Resets every button to the plain background first, so only the theme matched below ends
        // up outlined.
        buttonParty.setBackgroundResource(R.drawable.shape_rect_red)
        buttonHey.setBackgroundResource(R.drawable.shape_rect_red)
        buttonTravel.setBackgroundResource(R.drawable.shape_rect_red)
        buttonRomance.setBackgroundResource(R.drawable.shape_rect_red)
        buttonMidNight.setBackgroundResource(R.drawable.shape_rect_red)
        buttonCafe.setBackgroundResource(R.drawable.shape_rect_red)
        // Status values 0 to 5 map in button order from party to cafe. Any other value leaves all
        // six plain.
        when (Constants.receivedData!!.moodColorStatus) {
            0 -> {
                buttonParty.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
            1 -> {
                buttonHey.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
            2 -> {
                buttonTravel.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
            3 -> {
                buttonRomance.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
            4 -> {
                buttonMidNight.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
            5 -> {
                buttonCafe.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            }
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Holds at most one fragment at a time, and a newer instance replaces an older one when it
         * creates its view.
         */
        var colorThemeRefreshInterfaceImplementListener: RefreshListener? = null

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ColorThemeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ColorThemeFragment().apply {
                // The two strings are stored in the arguments bundle so onCreate reads them back
                // when the fragment is created or re-created.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the field only if it still points to this instance, so a newer fragment's
        // registration is kept.
        if (colorThemeRefreshInterfaceImplementListener == this) colorThemeRefreshInterfaceImplementListener = null
    }
}
