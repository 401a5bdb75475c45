/*
 * Lets the user pick a sound balance and fade position by tapping a seat image, sends that choice
 * as a 10-byte frame over the established connection, and draws a crosshair at the position held
 * in Constants.receivedData. onCreateView sets the pixel size of one grid cell from the touch
 * image's declared size and fills the fixed bytes of the frame. onResume attaches the listeners
 * that write the x and y cells into bytes 6 and 7 and send the frame. refreshData, reachable
 * through the static listener, switches between the quiet-mode alert and the controls, then moves
 * the crosshair lines and marker.
 */
package kia.india.kiauvolite.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.customUI.CustomTextView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [PositionFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PositionFragment : Fragment(), RefreshListener {

    private lateinit var positionFragmentView: View;

    private lateinit var touchLayout:View;
    private lateinit var seatImage:ImageView;

    private lateinit var touchImage:ImageView;
    private lateinit var intersect:ImageView;
    private lateinit var horizontalLine:View;
    private lateinit var verticalLine:View;

    companion object {

        /**
         * Points at this fragment while its view exists, so other code can call refreshData on it.
         */
        var positionRefreshInterfaceImplementListener: RefreshListener? = null



        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment PositionFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PositionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private var param1: String? = null
    private var param2: String? = null
    /**
     * 0XDADEE0 has no alpha bits, so each gradient fades from transparent at both ends to white in
     * the middle.
     */
    private val gradientArray = intArrayOf(0XDADEE0,Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,0XDADEE0)



    /**
     * The touch area is split into xScale by yScale cells, and taps and received positions are
     * both counted in these cells.
     */
    private var xScale:Int = 20;  //Position Tab - x axis
    private var yScale:Int = 20;    //Position Tab - y axis
    private var seatHeight = 0;
    private var seatWidth = 0;
    /**
     * Pixel size of one cell: a 400 px wide touch image gives 400/20 = 20f.
     */
    private var seatUnitX = 0f;
    private var seatUnitY = 0f;
    /**
     * Bytes 0–5, 8 and 9 are fixed in onCreateView, and bytes 6 and 7 are rewritten with the x and
     * y cell before each send.
     */
    private var positionTabSendByte = ByteArray(10)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        positionRefreshInterfaceImplementListener = this
        positionFragmentView = inflater.inflate(R.layout.fragment_position, container, false)

        // Runs after the first layout pass, when touchImage has real x and y values to place the
        // crosshair from; it removes itself so later layouts don't call it again.
        positionFragmentView.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                positionTabRefresh()
                view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        seatImage = positionFragmentView.findViewById(R.id.carSeats)
        touchLayout = positionFragmentView.findViewById(R.id.touchLayout)
        touchImage = positionFragmentView.findViewById(R.id.seatSelectionArea)
        intersect = positionFragmentView.findViewById(R.id.intersect_position)
        horizontalLine = positionFragmentView.findViewById(R.id.viewHorizontal)
        verticalLine = positionFragmentView.findViewById(R.id.viewVertical)
        horizontalLine.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,gradientArray)
        verticalLine.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,gradientArray)
        // Taken from layout params, so the layout must give fixed pixel sizes for the cell math to
        // hold.
        seatHeight = touchImage.layoutParams.height
        seatWidth = touchImage.layoutParams.width
        seatUnitX = seatWidth.toFloat()/xScale
        seatUnitY = seatHeight.toFloat()/yScale
        positionTabSendByte[0] = Constants.START;
        positionTabSendByte[1] = 0x0;
        positionTabSendByte[2] = 0x0
        positionTabSendByte[3] = 0x5
        positionTabSendByte[4] = 0x0
        positionTabSendByte[5] = Constants.SOUND_POSITION
        positionTabSendByte[8] = 0xff.toByte()
        positionTabSendByte[9] = Constants.END

        // With speakers status 0, only the vertical line stays visible, the two-seat image is
        // shown and the touch area shrinks to 400 px high.
        if(Constants.receivedData?.systemReceivedSpeakersStatus == 0){
            horizontalLine.visibility = View.GONE
            intersect.visibility = View.GONE
            seatImage.setImageResource(R.mipmap.position_2seat)
            val layoutParams = touchLayout.layoutParams
            layoutParams.height = 400
            touchLayout.layoutParams = layoutParams
            touchImage.setImageResource(R.mipmap.seat2)
        }
        return positionFragmentView
    }



    override fun onResume() {
        super.onResume()
        Log.d("debug2", " X :"+touchImage.x+ " Y :"+touchImage.y)
        refreshData()
        view!!.findViewById<CustomTextView>(R.id.centre_position).setOnClickListener {
            // Cell 10,10 is the middle of the 20 by 20 grid.
            positionTabSendByte[6] = 10;
            positionTabSendByte[7] = 10
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(positionTabSendByte);
        };
        touchImage.setOnTouchListener { v, event ->
            when(event.actionMasked){
                MotionEvent.ACTION_UP -> {

                    // Touch coordinates are relative to touchImage, and the result truncates: x =
                    // 215 with seatUnitX 20f gives 10.75, which becomes cell 10.
                    positionTabSendByte[6] = ((event.x.toInt())/ seatUnitX).toInt().toByte();
                    positionTabSendByte[7] = ((event.y.toInt())/ seatUnitY).toInt().toByte()
                    KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(positionTabSendByte);
                }
            }
            // Returning true consumes the gesture from ACTION_DOWN onward, which is what lets
            // ACTION_UP reach this listener.
            true
        }
    }

    override fun refreshData() {
        // Quiet mode counts only when both flags are 1, and then the alert replaces the position
        // controls.
        if(Constants.receivedData!= null && Constants.receivedData?.systemReceivedQuietStatus == 1 && Constants.receivedData?.quietModeStatus == 1){
            view!!.findViewById<ConstraintLayout>(R.id.positionLayout).visibility=View.GONE
            view!!.findViewById<CustomTextView>(R.id.positionQuietAlert).visibility=View.VISIBLE
        }else {
            view!!.findViewById<CustomTextView>(R.id.positionQuietAlert).visibility=View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.positionLayout).visibility=View.VISIBLE
        }
        // The crosshair is moved in both branches, and this requires receivedData to be non-null.
        positionTabRefresh()
    }


    private  fun positionTabRefresh(){//Position Tab
        Log.d("debug3", " X :"+touchImage.x+ " Y :"+touchImage.y)
        // Received values are cell indices, scaled by the cell size and offset from touchImage, so
        // the lines match the tap grid: balance 10 with seatUnitX 20f puts verticalLine at
        // touchImage.x + 200.
        horizontalLine.y = touchImage.y+(Constants.receivedData!!.soundReceivedFadePositionStatus *seatUnitY)
        verticalLine.x= touchImage.x+(Constants.receivedData!!.soundReceivedBalancePositionStatus*seatUnitX)
        // Subtracting half of the marker's width and height centres it on the point where the
        // lines cross.
        intersect.x=touchImage.x+(Constants.receivedData!!.soundReceivedBalancePositionStatus*seatUnitX) - (intersect.width/2)
        intersect.y=touchImage.y+(Constants.receivedData!!.soundReceivedFadePositionStatus*seatUnitY) - (intersect.height/2)
        Log.d("debug", "width "+seatWidth+" axis : "+touchImage.x+" rec "+Constants.receivedData!!.soundReceivedBalancePositionStatus+" seat "+seatUnitX+" after axis "+(touchImage.x.toInt()+(Constants.receivedData!!.soundReceivedBalancePositionStatus*seatUnitX)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared only if it still refers to this instance, so a newer fragment that registered
        // itself is kept.
        if (positionRefreshInterfaceImplementListener == this) positionRefreshInterfaceImplementListener = null
    }
}
