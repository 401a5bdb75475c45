/*
 * Lets the user pick one of eight glow presets, set the lamp brightness and toggle a music mode,
 * sending each choice as a fixed-length byte frame over the app's established connection. Every
 * control feeds one shared array: its index 8 is overwritten with the chosen value, then the whole
 * array is written out. Incoming state flows the other way through refreshData, which onResume
 * calls directly and other code reaches through the companion's glowRefreshListener. refreshData
 * repaints the preset highlights, the seek bar and the switch from Constants.receivedData.
 * onCreateView must run first, because it binds the views and registers the listener.
 */
package kia.india.kiauvolite.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView

/**
 * Keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class GlowFragment : Fragment(), RefreshListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var glowFragmentView: View

    /**
     * Displayed brightness, always one above the seek bar progress, so progress 0 shows 1.
     */
    private var moodLampBrightness: Int = 0

    /**
     * One frame is reused for every command and only index 8 changes between sends, so the
     * previous command's value stays there until the next handler replaces it.
     */
    private val moodLampSendByte: ByteArray = byteArrayOf(
        Constants.START, 0, 0, 5, 0, Constants.SOUND_MOOD, 1,
        Constants.MOOD_GLOW,
        0,
        Constants.END
    )

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var buttonBlue: LinearLayout
    private lateinit var buttonPeace: LinearLayout
    private lateinit var buttonDream: LinearLayout
    private lateinit var buttonAurora: LinearLayout
    private lateinit var buttonOrange: LinearLayout
    private lateinit var buttonGolden: LinearLayout
    private lateinit var buttonRefresh: LinearLayout
    private lateinit var buttonSuperRed: LinearLayout
    private lateinit var seekBarGlow: SeekBar
    private lateinit var musicSwitch: SwitchCompat
    /**
     * Maps each preset tile to its glow code in index 8, then sends the frame. An id outside the
     * eight cases leaves index 8 as it was, and the frame is still written.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.blueFlight -> {
                moodLampSendByte[8] = Constants.GLOW_BLUE
            }

            R.id.peaceful -> {
                moodLampSendByte[8] = Constants.GLOW_PEACE
            }

            R.id.dreamy -> {
                moodLampSendByte[8] = Constants.GLOW_DREAM
            }

            R.id.aurora -> {
                moodLampSendByte[8] = Constants.GLOW_AURORA
            }

            R.id.orange -> {
                moodLampSendByte[8] = Constants.GLOW_ORANGE
            }

            R.id.golden -> {
                moodLampSendByte[8] = Constants.GLOW_GOLD
            }

            R.id.refreshing -> {
                moodLampSendByte[8] = Constants.GLOW_REFRESH
            }

            R.id.superRed -> {
                moodLampSendByte[8] = Constants.GLOW_SUPER
            }
        }
        // When there is no established connection, the safe call skips the write and nothing is
        // sent.
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Updates only the label while dragging; the frame is sent once, when the touch ends. This
        // callback also runs when refreshData changes the progress, which keeps the label in step
        // with received data.
        moodLampBrightness=progress+1
        requireView().findViewById<CustomTextView>(R.id.glowBrightness).text = moodLampBrightness.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Brightness is offset by 18 in the payload byte, so brightness 1 sends 19 and brightness
        // 5 sends 23. The sum is an Int, which is why a second toByte is needed.
        moodLampSendByte[8] = (moodLampBrightness.toByte() + 18).toByte()
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // refreshData sets isChecked in code, and that also fires this callback. Requiring the
        // switch to be pressed limits sends to user taps, so a refresh does not echo the state
        // back out.
        if (musicSwitch.isPressed) {
            if (isChecked) {
                moodLampSendByte[8] = Constants.MUSIC_ON
            } else {
                moodLampSendByte[8] = Constants.MUSIC_OFF
            }
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
        }

    }

    companion object{
        /**
         * Holds the most recently created view's fragment while that view lives. Callers can then
         * trigger refreshData when new data arrives.
         */
        var glowRefreshListener: RefreshListener?=null
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment GlowFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            GlowFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Needs Constants.receivedData to be non-null, or the !! throws. Subtracting 1 undoes the +1
     * in onProgressChanged: received brightness 4 gives progress 3 and a label of 4.
     */
    override fun refreshData() {
        seekBarGlow.progress = Constants.receivedData!!.moodGlowBrightness - 1
        musicSwitch.isChecked = Constants.receivedData!!.moodGlowMusicPlus == 1
        // Resets every tile to the plain background first, so at most one tile is highlighted
        // after the when below.
        buttonBlue.setBackgroundResource(R.drawable.shape_rect_red)
        buttonPeace.setBackgroundResource(R.drawable.shape_rect_red)
        buttonDream.setBackgroundResource(R.drawable.shape_rect_red)
        buttonAurora.setBackgroundResource(R.drawable.shape_rect_red)
        buttonOrange.setBackgroundResource(R.drawable.shape_rect_red)
        buttonGolden.setBackgroundResource(R.drawable.shape_rect_red)
        buttonRefresh.setBackgroundResource(R.drawable.shape_rect_red)
        buttonSuperRed.setBackgroundResource(R.drawable.shape_rect_red)
        // Status values 0 to 7 follow the tile order used in onClick; any other value leaves all
        // tiles plain.
        when (Constants.receivedData!!.moodGlowStatus) {
            0 -> buttonBlue.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            1 -> buttonPeace.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            2 -> buttonDream.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            3 -> buttonAurora.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            4 -> buttonOrange.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            5 -> buttonGolden.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            6 -> buttonRefresh.setBackgroundResource(R.drawable.shape_rect_red_stroke)
            7 -> buttonSuperRed.setBackgroundResource(R.drawable.shape_rect_red_stroke)
        }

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
    ): View {
        // Inflate the layout for this fragment
         glowFragmentView=inflater.inflate(R.layout.fragment_glow,container,false)
        // The fragment whose view was created most recently replaces any earlier one as the shared
        // listener.
        glowRefreshListener= this
        buttonBlue =glowFragmentView.findViewById(R.id.blueFlight)
        buttonPeace =glowFragmentView.findViewById(R.id.peaceful)
        buttonDream = glowFragmentView.findViewById(R.id.dreamy)
        buttonAurora =glowFragmentView.findViewById(R.id.aurora)
        buttonOrange = glowFragmentView.findViewById(R.id.orange)
        buttonGolden = glowFragmentView.findViewById(R.id.golden)
        buttonRefresh =glowFragmentView.findViewById(R.id.refreshing)
        buttonSuperRed =glowFragmentView.findViewById(R.id.superRed)
        seekBarGlow=glowFragmentView.findViewById(R.id.seekBarGlow)
        musicSwitch = glowFragmentView.findViewById(R.id.switchMusicGlow)

        buttonBlue.setOnClickListener(this)
        buttonPeace.setOnClickListener(this)
        buttonDream.setOnClickListener(this)
        buttonAurora.setOnClickListener(this)
        buttonOrange.setOnClickListener(this)
        buttonGolden.setOnClickListener(this)
        buttonRefresh.setOnClickListener(this)
        buttonSuperRed.setOnClickListener(this)
        seekBarGlow.setOnSeekBarChangeListener(this)
        musicSwitch.setOnCheckedChangeListener(this)
        return glowFragmentView
    }

    override fun onResume() {
        super.onResume()
        // Repaints from the latest received data each time the fragment resumes.
        refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the listener only if this fragment is still the registered one, so a newer
        // fragment that has taken over keeps it.
        if (glowRefreshListener == this) glowRefreshListener = null
    }
}
