/*
 * Shows two sound-optimisation choices, driver and all seats, and sends the chosen one as a
 * ten-byte frame over the application's established connection. onCreateView inflates the layout
 * and registers this instance in the companion's shared listener slot. It also picks label texts
 * by the audio platform in Constants.receivedData and fills the fixed bytes of the frame. onClick
 * only sets byte 6 before writing, so onCreateView must have run first. refreshData runs on resume
 * and can also be reached through the shared slot; it highlights whichever option the received
 * status reports.
 */
package kia.india.kiauvolite.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData
import kia.india.kiauvolite.RefreshListener

private  const val ARG_PARAM1 = "param1"
private  const  val ARG_PARAM2 = "param2"
class SoundOptimisationFragment : Fragment(), RefreshListener, View.OnClickListener {


    private var param1: String?=null
    private var param2: String?=null
    private var listener: OnFragmentInteractionListener?=null
    private lateinit var soundOptimisationFragmentView: View
    private lateinit var all:TextView
    private lateinit var driver:TextView
    private lateinit var allView: LinearLayout
    private lateinit var driverView:LinearLayout
    private val soundOptimisationSendByte =ByteArray(10)

    companion object {
         // Holds the fragment whose view currently exists so other code can ask it to refresh.
         // onCreateView sets it, and onDestroyView clears it only if it still points at this
         // instance, so a newer instance's registration survives an older view being destroyed.
         var soundOptimisationRefreshInterfaceImplementListener:RefreshListener?=null
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                SoundOptimisationFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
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
    ): View? {
       soundOptimisationFragmentView= inflater.inflate(R.layout.fragment_sound_optimisation, container, false)
        soundOptimisationRefreshInterfaceImplementListener=this
        all=soundOptimisationFragmentView.findViewById(R.id.all)
        driver=soundOptimisationFragmentView.findViewById(R.id.driver)
        allView=soundOptimisationFragmentView.findViewById(R.id.allView)
        driverView=soundOptimisationFragmentView.findViewById(R.id.driverView)
        driverView.setOnClickListener(this)
        allView.setOnClickListener(this)

        // VALUE and every platform not listed get the optimise labels; only AV gets the driver and
        // all-seats wording. The !! means receivedData must be set before this view is created, or
        // inflation fails with an exception.
        when(Constants.receivedData!!.audioPlatform){
            ReceivedData.InfotainmentPlatform.VALUE->{
                driver.text = this.getText(R.string.optimise_driver)
                all.text=this.getText(R.string.optimise_all)
            }
            ReceivedData.InfotainmentPlatform.AV->{
                driver.text = this.getText(R.string.driver)
                all.text=this.getText(R.string.all_seats)
            }
            else ->{
                driver.text = this.getText(R.string.optimise_driver)
                all.text=this.getText(R.string.optimise_all)
            }
        }
        // Fixed command frame; byte 6 holds the selected option and is set in onClick
        soundOptimisationSendByte[0]=Constants.START
        soundOptimisationSendByte[1]=0x00
        soundOptimisationSendByte[2]= 0x00
        soundOptimisationSendByte[3]= 0x05
        soundOptimisationSendByte[4]=0x00;
        soundOptimisationSendByte[5]=Constants.SOUND_EXPERIENCE;
        soundOptimisationSendByte[7]=0xFF.toByte()
        // Byte 8 is copied from byte 7, so both hold 0xFF, and changing byte 7 here changes both.
        soundOptimisationSendByte[8]=soundOptimisationSendByte[7]
        soundOptimisationSendByte[9]=Constants.END;
        return soundOptimisationFragmentView
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the highlight from the latest received status each time the fragment becomes
        // visible again.
        refreshData()
    }
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun refreshData() {
        // Status 0x0A gives the driver option the highlight background and clears the other; 0x0B
        // does the reverse. Any other value leaves both backgrounds as they were.
        when (Constants.receivedData!!.soundReceivedArkamysStatus){
            0x0A->{
                driverView.setBackgroundResource(R.mipmap.bg_optimise)
                allView.setBackgroundResource(0)
            }

            0x0B->{
                driverView.setBackgroundResource(0)
                allView.setBackgroundResource(R.mipmap.bg_optimise)
            }

        }
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.allView->{
                // Byte 6 carries the choice: 0x01 for all seats, 0x00 for driver.
                soundOptimisationSendByte[6]=0x01
            }
            R.id.driverView->{
                soundOptimisationSendByte[6]=0x00
            }
        }
        // Nothing is sent and no error is raised when mEstablishedConnection is null. The
        // highlight is not changed here; it only moves when refreshData sees a new status.
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(soundOptimisationSendByte)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (soundOptimisationRefreshInterfaceImplementListener == this) soundOptimisationRefreshInterfaceImplementListener = null
    }
}
